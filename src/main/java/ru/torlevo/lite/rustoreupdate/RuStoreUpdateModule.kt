/*
 * Bridges the RuStore app-update SDK to JavaScript as an Expo module. A single update manager is
 * created lazily and cached. checkUpdate stores the fetched AppUpdateInfo in lastInfo, and
 * startUpdate consumes it, so a successful check must come before each start. While JavaScript
 * observes events, an InstallStateForwarder stays registered. Each async function resolves a map
 * with ok false and an errorCode string instead of rejecting.
 */
package ru.torlevo.lite.rustoreupdate

import android.content.Context
import android.content.pm.PackageManager

import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import ru.rustore.sdk.appupdate.errors.RuStoreInstallException
import ru.rustore.sdk.appupdate.listener.InstallStateUpdateListener
import ru.rustore.sdk.appupdate.manager.RuStoreAppUpdateManager
import ru.rustore.sdk.appupdate.manager.factory.RuStoreAppUpdateManagerFactory
import ru.rustore.sdk.appupdate.model.AppUpdateInfo
import ru.rustore.sdk.appupdate.model.AppUpdateOptions
import ru.rustore.sdk.appupdate.model.AppUpdateType
import ru.rustore.sdk.core.exception.RuStoreApplicationBannedException
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.core.exception.RuStoreOutdatedException
import ru.rustore.sdk.core.exception.RuStoreUserBannedException
import ru.rustore.sdk.core.exception.RuStoreUserUnauthorizedException

class RuStoreUpdateModule : Module() {

  /**
   * Created on first use by managerOrNull and reused afterwards; it stays null if creation fails,
   * so later calls retry.
   */
  private var manager: RuStoreAppUpdateManager? = null
  /**
   * Non-null only while a forwarder is registered with manager, which guards against registering
   * twice.
   */
  private var listener: InstallStateUpdateListener? = null
  /**
   * Written by AppUpdateInfoSuccessListener after a successful check and cleared by startUpdate
   * when it uses the value.
   */
  var lastInfo: AppUpdateInfo? = null

  companion object {
    /**
     * Must match the event name hard-coded in InstallStateForwarder, otherwise emitted events
     * would not match the declared event.
     */
    private const val EVENT_INSTALL_STATE = "onInstallState"
    private const val META_CHANNEL = "ru.torlevo.lite.channel"
    private const val CHANNEL_RUSTORE = "rustore"
    private const val CHANNEL_SITE = "site"
  }

  override fun definition() = ModuleDefinition {
    Name("RuStoreUpdate")

    Events(EVENT_INSTALL_STATE)

    // "rustore" only in RuStore builds; "site" otherwise / on any error.
    Function("channel") {
      readChannel()
    }

    OnStartObserving {
      val m = managerOrNull() ?: return@OnStartObserving
      // A second start while already registered is ignored; if registerListener throws, listener
      // stays null so a later start tries again.
      if (listener != null) return@OnStartObserving
      val l: InstallStateUpdateListener = InstallStateForwarder(this@RuStoreUpdateModule)
      try {
        m.registerListener(l)
        listener = l
      } catch (_: Throwable) {
        listener = null
      }
    }

    OnStopObserving {
      val l = listener ?: return@OnStopObserving
      try {
        manager?.unregisterListener(l)
      } catch (_: Throwable) {
      }
      // Cleared even when unregistering throws, so the next start registers a fresh forwarder.
      listener = null
    }

    // Find a pending update. ALWAYS resolves, NEVER rejects.
    AsyncFunction("checkUpdate") { promise: Promise ->
      val m = managerOrNull()
      if (m == null) {
        promise.resolve(mapOf("ok" to false, "error" to "error"))
        return@AsyncFunction
      }
      // The catch handles synchronous throws while requesting info or attaching listeners;
      // asynchronous failures reach AppUpdateInfoFailureListener instead.
      try {
        m.getAppUpdateInfo()
          .addOnSuccessListener(AppUpdateInfoSuccessListener(this@RuStoreUpdateModule, promise))
          .addOnFailureListener(AppUpdateInfoFailureListener(promise, this@RuStoreUpdateModule))
      } catch (t: Throwable) {
        // For example, a RuStoreInstallException with code 3 maps to install_3, and unrecognised
        // throwables map to error.
        promise.resolve(mapOf("ok" to false, "error" to errorCode(t)))
      }
    }

    // Start the flow for the lastInfo found by checkUpdate. ALWAYS resolves
    // (ok:false,error:"no_info") if checkUpdate wasn't run / had nothing.
    AsyncFunction("startUpdate") { immediate: Boolean, promise: Promise ->
      val m = managerOrNull()
      val info = lastInfo
      // A missing manager is also reported as no_info here, unlike checkUpdate and completeUpdate,
      // which report error.
      if (m == null || info == null) {
        promise.resolve(mapOf("ok" to false, "error" to "no_info"))
        return@AsyncFunction
      }
      // Cleared before starting, so each stored result drives at most one flow; even a failed
      // start needs a new checkUpdate.
      lastInfo = null
      try {
        m.startUpdateFlow(
          info,
          AppUpdateOptions.Builder()
            .appUpdateType(if (immediate) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE)
            .build(),
        )
          .addOnSuccessListener(StartUpdateSuccessListener(promise))
          .addOnFailureListener(StartUpdateFailureListener(promise, this@RuStoreUpdateModule))
      } catch (t: Throwable) {
        promise.resolve(mapOf("ok" to false, "error" to errorCode(t)))
      }
    }

    // Finalize a downloaded FLEXIBLE update. ALWAYS resolves.
    AsyncFunction("completeUpdate") { promise: Promise ->
      val m = managerOrNull()
      if (m == null) {
        promise.resolve(mapOf("ok" to false, "error" to "error"))
        return@AsyncFunction
      }
      try {
        m.completeUpdate(
          AppUpdateOptions.Builder().appUpdateType(AppUpdateType.FLEXIBLE).build(),
        )
          .addOnSuccessListener(CompleteUpdateSuccessListener(promise))
          .addOnFailureListener(CompleteUpdateFailureListener(promise, this@RuStoreUpdateModule))
      } catch (t: Throwable) {
        promise.resolve(mapOf("ok" to false, "error" to errorCode(t)))
      }
    }
  }

  /**
   * Null when the React context is unavailable, which makes managerOrNull return null and
   * readChannel fall back to site.
   */
  private fun context(): Context? = appContext.reactContext?.applicationContext

  private fun managerOrNull(): RuStoreAppUpdateManager? {
    manager?.let { return it }
    val ctx = context() ?: return null
    return try {
      // A throw here returns null without caching anything, so the next call tries the factory
      // again.
      RuStoreAppUpdateManagerFactory.create(ctx).also { manager = it }
    } catch (_: Throwable) {
      null
    }
  }

  private fun readChannel(): String {
    val ctx = context() ?: return CHANNEL_SITE
    return try {
      val info = ctx.packageManager.getApplicationInfo(
        ctx.packageName,
        PackageManager.GET_META_DATA,
      )
      // A missing meta-data bundle, a missing key or any other value all give site.
      if (info.metaData?.getString(META_CHANNEL) == CHANNEL_RUSTORE) CHANNEL_RUSTORE else CHANNEL_SITE
    } catch (_: Exception) {
      CHANNEL_SITE
    }
  }

  // Whether immediate mode is allowed for this update; if
  // isUpdateTypeAllowed throws, it is treated as not allowed.
  internal fun isImmediateAllowed(info: AppUpdateInfo): Boolean = try {
    info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
  } catch (_: Throwable) {
    false
  }

  // Map any SDK exception to a string error code.
  internal fun errorCode(t: Throwable): String = when (t) {
    is RuStoreNotInstalledException -> "not_installed"
    is RuStoreOutdatedException -> "outdated"
    is RuStoreUserUnauthorizedException -> "unauthorized"
    is RuStoreUserBannedException, is RuStoreApplicationBannedException -> "banned"
    is RuStoreInstallException -> "install_${t.code}"
    else -> "error"
  }
}
