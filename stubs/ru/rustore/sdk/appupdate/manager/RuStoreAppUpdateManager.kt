// Stand-in for the RuStore SDK (ru.rustore.sdk): the update manager. It compares the version that
// the store has published (Device) with the app's installed versionCode from PackageManager.
package ru.rustore.sdk.appupdate.manager

import android.app.Activity
import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList
import ru.rustore.sdk.appupdate.errors.RuStoreInstallException
import ru.rustore.sdk.appupdate.listener.InstallStateUpdateListener
import ru.rustore.sdk.appupdate.model.AppUpdateInfo
import ru.rustore.sdk.appupdate.model.AppUpdateOptions
import ru.rustore.sdk.appupdate.model.AppUpdateType
import ru.rustore.sdk.appupdate.model.InstallState
import ru.rustore.sdk.appupdate.model.InstallStatus
import ru.rustore.sdk.appupdate.model.UpdateAvailability
import ru.rustore.sdk.core.Device
import ru.rustore.sdk.core.tasks.Task

class RuStoreAppUpdateManager(private val context: Context) {
  private val listeners = CopyOnWriteArrayList<InstallStateUpdateListener>()

  fun registerListener(listener: InstallStateUpdateListener) {
    listeners += listener
  }

  fun unregisterListener(listener: InstallStateUpdateListener) {
    listeners -= listener
  }

  fun getAppUpdateInfo() = Task {
    Device.requireAvailable()
    val installed = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
    AppUpdateInfo(
      if (Device.publishedVersionCode > installed) UpdateAvailability.UPDATE_AVAILABLE
      else UpdateAvailability.UPDATE_NOT_AVAILABLE,
      Device.installStatus,
      Device.publishedVersionCode,
      Device.publishedVersionName,
    )
  }

  fun startUpdateFlow(info: AppUpdateInfo, options: AppUpdateOptions) = Task {
    Device.requireAvailable()
    if (info.updateAvailability != UpdateAvailability.UPDATE_AVAILABLE) throw RuStoreInstallException(NO_UPDATE)
    // Unlike the SDK, where a confirmed update downloads in the background, this stub reports a
    // flexible download as half done and then done before the task finishes; an immediate update
    // only returns RESULT_OK.
    if (options.appUpdateType == AppUpdateType.FLEXIBLE) {
      report(InstallStatus.DOWNLOADING, UPDATE_BYTES / 2)
      report(InstallStatus.DOWNLOADED, UPDATE_BYTES)
    }
    Activity.RESULT_OK
  }

  fun completeUpdate(options: AppUpdateOptions) = Task {
    Device.requireAvailable()
    if (Device.installStatus != InstallStatus.DOWNLOADED) throw RuStoreInstallException(NOT_DOWNLOADED)
    report(InstallStatus.INSTALLING, UPDATE_BYTES)
  }

  private fun report(status: Int, bytesDownloaded: Long) {
    Device.installStatus = status
    listeners.forEach { it.onStateUpdated(InstallState(status, bytesDownloaded, UPDATE_BYTES, 0)) }
  }

  private companion object {
    const val UPDATE_BYTES = 1L shl 20
    const val NO_UPDATE = 1
    const val NOT_DOWNLOADED = 2
  }
}
