// Stand-in for the RuStore SDK (ru.rustore.sdk): the device's state that every answer of the
// stand-in is computed from. The example and the tests set it as a device would have it.
package ru.rustore.sdk.core

import ru.rustore.sdk.appupdate.model.InstallStatus
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.core.exception.RuStoreUserUnauthorizedException

object Device {
  var ruStoreInstalled = true
  var signedIn = true
  /** The versionCode that the store has published for this app; 0: none. */
  var publishedVersionCode = 0L
  var publishedVersionName: String? = null
  /** The app's current push token; null: none issued. */
  var pushToken: String? = null
  /** Where a started update stands: an [InstallStatus]. */
  var installStatus = InstallStatus.UNKNOWN

  /** Why RuStore can't serve the app now; null when it can. */
  fun unavailableReason(): RuntimeException? = when {
    // Only these two reasons arise; the SDK also reports an outdated RuStore and banned users or
    // apps.
    !ruStoreInstalled -> RuStoreNotInstalledException()
    !signedIn -> RuStoreUserUnauthorizedException()
    else -> null
  }

  fun requireAvailable() {
    unavailableReason()?.let { throw it }
  }
}
