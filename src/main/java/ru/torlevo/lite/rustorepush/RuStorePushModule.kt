/*
 * Exposes the RuStore push client to JavaScript as an Expo module with an availability check,
 * token fetch and delete, and a new-token event. Each call first reads the project id from the
 * manifest metadata. If it is missing, the call resolves a neutral value or rejects without
 * touching the SDK. SDK results reach the promise through success and failure listeners, and
 * synchronous throws are caught and mapped to the same outcome. The companion keeps a weak
 * reference to the live module, set in OnCreate and cleared in OnDestroy, so emitToken can forward
 * tokens only while a module exists.
 */
package ru.torlevo.lite.rustorepush

import android.content.pm.PackageManager
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.lang.ref.WeakReference
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult
import ru.rustore.sdk.pushclient.RuStorePushClient

/**
 * Expo-модуль RuStore Push для Android.
 *
 * API:
 *   - isConfigured             -> boolean
 *   - checkAvailability        -> "available"|"unavailable"|"error"
 *   - getToken                 -> string
 *   - deleteToken              -> null
 *   - событие onNewToken       -> { token: string }
 *
 * Проект (projectId) читается из <meta-data
 * android:name="ru.rustore.sdk.pushclient.project_id"/> в AndroidManifest.
 * Если проекта нет, методы возвращают "unavailable"/null либо отклоняют
 * промис с ERR_RUSTORE_NOT_CONFIGURED, а не падают.
 */
class RuStorePushModule : Module() {

    override fun definition() = ModuleDefinition {
        Name("RuStorePush")
        Events(EVENT_NEW_TOKEN)

        // При создании модуля запоминаем его для emitToken и заводим канал уведомлений.
        OnCreate {
            // The reference is weak, so the static field does not keep a destroyed module alive,
            // and each newly created module replaces the previous one.
            current = WeakReference(this@RuStorePushModule)
            appContext.reactContext?.applicationContext?.let { PushChannels.ensure(it) }
        }
        // The identity check stops an older instance being destroyed late from clearing the
        // reference to a newer instance.
        OnDestroy { if (current?.get() === this@RuStorePushModule) current = null }

        // This runs synchronously and reads the manifest again on every call.
        Function("isConfigured") { projectId() != null }

        AsyncFunction("checkAvailability") { promise: Promise ->
            if (projectId() == null) {
                // A missing project resolves rather than rejects, so JS sees it as ordinary
                // unavailability.
                promise.resolve("unavailable")
                return@AsyncFunction
            }
            try {
                // The try only catches exceptions thrown while starting the task. Listener
                // failures resolve "error" instead of rejecting, so checkAvailability never
                // rejects.
                RuStorePushClient.checkPushAvailability()
                    .addOnSuccessListener { result ->
                        promise.resolve(
                            if (result is FeatureAvailabilityResult.Available) "available"
                            else "unavailable",
                        )
                    }
                    .addOnFailureListener { _ -> promise.resolve("error") }
            } catch (t: Throwable) {
                promise.resolve("error")
            }
        }

        AsyncFunction("getToken") { promise: Promise ->
            if (projectId() == null) {
                // getToken rejects here, unlike the other two calls, because it has no token to
                // return.
                promise.reject("ERR_RUSTORE_NOT_CONFIGURED", MISSING_PROJECT, null)
                return@AsyncFunction
            }
            try {
                RuStorePushClient.getToken()
                    .addOnSuccessListener { token -> promise.resolve(token) }
                    .addOnFailureListener { e ->
                        promise.reject("ERR_RUSTORE_TOKEN", e.message ?: "RuStore не выдал токен", e)
                    }
            } catch (t: Throwable) {
                promise.reject("ERR_RUSTORE_TOKEN", t.message ?: "RuStore не выдал токен", t)
            }
        }

        AsyncFunction("deleteToken") { promise: Promise ->
            if (projectId() == null) {
                // With no project there is nothing to delete, so this resolves null just as a
                // successful delete does.
                promise.resolve(null)
                return@AsyncFunction
            }
            try {
                RuStorePushClient.deleteToken()
                    .addOnSuccessListener { promise.resolve(null) }
                    .addOnFailureListener { e ->
                        promise.reject("ERR_RUSTORE_DELETE", e.message ?: "RuStore не удалил токен", e)
                    }
            } catch (t: Throwable) {
                promise.reject("ERR_RUSTORE_DELETE", t.message ?: "RuStore не удалил токен", t)
            }
        }
    }

    /** projectId из <meta-data> манифеста; null, если не задан или пуст. */
    private fun projectId(): String? {
        val ctx = appContext.reactContext ?: return null
        return try {
            val ai = ctx.packageManager
                .getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
            // A blank value counts as not configured, for example "  " gives null.
            ai.metaData?.getString(META_PROJECT_ID)?.takeIf { it.isNotBlank() }
        } catch (t: Exception) {
            null
        }
    }

    companion object {
        private const val EVENT_NEW_TOKEN = "onNewToken"
        private const val META_PROJECT_ID = "ru.rustore.sdk.pushclient.project_id"
        private const val MISSING_PROJECT =
            "RuStore Push не настроен в этой сборке"

        @Volatile
        private var current: WeakReference<RuStorePushModule>? = null

        /**
         * Отдаёт свежий токен в JS (событие `onNewToken`).
         * Если модуль ещё не поднялся — вызов молча игнорируется.
         */
        fun emitToken(token: String) {
            // A token that arrives with no live module is dropped, not queued for later delivery.
            val module = current?.get() ?: return
            try {
                // The payload map {token: ...} matches the onNewToken event shape that JS
                // receives.
                module.sendEvent(EVENT_NEW_TOKEN, mapOf("token" to token))
            } catch (_: Throwable) {
                // ошибка отправки события игнорируется
            }
        }
    }
}
