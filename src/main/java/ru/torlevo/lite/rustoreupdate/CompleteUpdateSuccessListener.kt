/*
 * Resolves the completeUpdate promise with ok true once the SDK reports success.
 */
package ru.torlevo.lite.rustoreupdate

import expo.modules.kotlin.Promise
import ru.rustore.sdk.core.tasks.OnSuccessListener

class CompleteUpdateSuccessListener(private val promise: Promise) : OnSuccessListener<Unit> {
  override fun onSuccess(result: Unit) {
    promise.resolve(mapOf("ok" to true))
  }
}
