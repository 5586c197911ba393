// Stand-in for the RuStore SDK (ru.rustore.sdk): what the update manager takes and gives.
package ru.rustore.sdk.appupdate.model

object UpdateAvailability {
  const val UPDATE_NOT_AVAILABLE = 1
  const val UPDATE_AVAILABLE = 2
}

object InstallStatus {
  const val UNKNOWN = 0
  const val DOWNLOADED = 1
  const val DOWNLOADING = 2
  const val INSTALLING = 3
}

class AppUpdateInfo(
  val updateAvailability: Int,
  val installStatus: Int,
  val availableVersionCode: Long,
  val availableVersionName: String?,
) {
  fun isUpdateTypeAllowed(type: Int) = updateAvailability == UpdateAvailability.UPDATE_AVAILABLE
}

object AppUpdateType {
  const val FLEXIBLE = 0
  const val IMMEDIATE = 1
}

class AppUpdateOptions(val appUpdateType: Int) {
  class Builder {
    private var type = AppUpdateType.FLEXIBLE

    fun appUpdateType(type: Int) = apply { this.type = type }

    fun build() = AppUpdateOptions(type)
  }
}

class InstallState(
  val installStatus: Int,
  val bytesDownloaded: Long,
  val totalBytesToDownload: Long,
  val installErrorCode: Int,
)
