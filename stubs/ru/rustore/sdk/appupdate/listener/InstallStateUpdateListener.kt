// Stand-in for the RuStore SDK (ru.rustore.sdk): what the update manager tells of an update's progress.
package ru.rustore.sdk.appupdate.listener

import ru.rustore.sdk.appupdate.model.InstallState

fun interface InstallStateUpdateListener {
  fun onStateUpdated(state: InstallState)
}
