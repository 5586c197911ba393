/*
 * Registers the single notification channel that RuStore pushes are shown in, keyed by DEFAULT,
 * named Уведомления, at default importance.
 */
package ru.torlevo.lite.rustorepush

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/** Канал уведомлений, в котором показываются push-сообщения RuStore. */
object PushChannels {
    /** Он же ru.rustore.sdk.pushclient.default_notification_channel_id в AndroidManifest. */
    const val DEFAULT = "push"

    /** Заводит канал на Android 8+; повторный вызов ничего не меняет. */
    fun ensure(context: Context) {
        // Channels and the NotificationChannel class exist only from Android 8, so older systems
        // skip this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(DEFAULT, "Уведомления", NotificationManager.IMPORTANCE_DEFAULT),
        )
    }
}
