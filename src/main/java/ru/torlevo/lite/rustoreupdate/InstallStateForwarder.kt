/*
 * Passes each install-state change from the SDK to JavaScript as an event carrying the status, the
 * byte progress and the install error code.
 */
package ru.torlevo.lite.rustoreupdate

import ru.rustore.sdk.appupdate.listener.InstallStateUpdateListener
import ru.rustore.sdk.appupdate.model.InstallState

// Forwards install state updates to JS as "onInstallState" events.
class InstallStateForwarder(private val module: RuStoreUpdateModule) : InstallStateUpdateListener {

  override fun onStateUpdated(state: InstallState) {
    // Any throw from sendEvent is swallowed, so it never propagates back into the SDK callback.
    try {
      module.sendEvent(
        "onInstallState",
        mapOf(
          "status" to state.installStatus,
          "bytesDownloaded" to state.bytesDownloaded.toDouble(),
          "totalBytes" to state.totalBytesToDownload.toDouble(),
          "errorCode" to state.installErrorCode,
        ),
      )
    } catch (_: Throwable) {
    }
  }
}
