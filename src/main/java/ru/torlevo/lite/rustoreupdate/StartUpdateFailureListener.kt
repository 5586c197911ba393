/*
 * Resolves the startUpdate promise with ok false and a mapped error code when starting the update
 * flow fails.
 */
package ru.torlevo.lite.rustoreupdate

import expo.modules.kotlin.Promise
import ru.rustore.sdk.core.tasks.OnFailureListener

class StartUpdateFailureListener(
  private val promise: Promise,
  private val module: RuStoreUpdateModule,
) : OnFailureListener {
  override fun onFailure(throwable: Throwable) {
    promise.resolve(mapOf("ok" to false, "error" to module.errorCode(throwable)))
  }
}
