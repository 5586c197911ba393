// Stand-in for the RuStore SDK (ru.rustore.sdk): the base class of the app's messaging service.
package ru.rustore.sdk.pushclient.messaging.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Lacks the SDK's message and error callbacks.
 */
abstract class RuStoreMessagingService : Service() {
  /** RuStore calls it with each new push token that it issues to the app. */
  open fun onNewToken(token: String) {}

  override fun onBind(intent: Intent?): IBinder? = null
}
