/*
 * Resolves the completeUpdate promise with ok false and a mapped error code when finishing the
 * flexible update fails.
 */
package ru.torlevo.lite.rustoreupdate

import expo.modules.kotlin.Promise
import ru.rustore.sdk.core.tasks.OnFailureListener

class CompleteUpdateFailureListener(
  private val promise: Promise,
  private val module: RuStoreUpdateModule,
) : OnFailureListener {
  override fun onFailure(throwable: Throwable) {
    promise.resolve(mapOf("ok" to false, "error" to module.errorCode(throwable)))
  }
}
