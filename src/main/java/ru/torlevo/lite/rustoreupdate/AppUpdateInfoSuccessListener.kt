/*
 * Handles a successful update-info fetch: it stores the result on the module for a later
 * startUpdate, then resolves the checkUpdate promise with availability, install status, version
 * and whether immediate mode is allowed.
 */
package ru.torlevo.lite.rustoreupdate

import expo.modules.kotlin.Promise
import ru.rustore.sdk.appupdate.model.AppUpdateInfo
import ru.rustore.sdk.core.tasks.OnSuccessListener

class AppUpdateInfoSuccessListener(
  private val module: RuStoreUpdateModule,
  private val promise: Promise,
) : OnSuccessListener<AppUpdateInfo> {
  override fun onSuccess(result: AppUpdateInfo) {
    module.lastInfo = result
    promise.resolve(
      mapOf(
        "ok" to true,
        "availability" to result.updateAvailability,
        "installStatus" to result.installStatus,
        "versionCode" to result.availableVersionCode.toDouble(),
        "versionName" to (result.availableVersionName ?: ""),
        "immediateAllowed" to module.isImmediateAllowed(result),
      ),
    )
  }
}
