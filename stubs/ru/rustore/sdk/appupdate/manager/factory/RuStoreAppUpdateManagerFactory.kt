// Stand-in for the RuStore SDK (ru.rustore.sdk): makes the update manager for the app.
package ru.rustore.sdk.appupdate.manager.factory

import android.content.Context
import ru.rustore.sdk.appupdate.manager.RuStoreAppUpdateManager

object RuStoreAppUpdateManagerFactory {
  fun create(context: Context) = RuStoreAppUpdateManager(context)
}
