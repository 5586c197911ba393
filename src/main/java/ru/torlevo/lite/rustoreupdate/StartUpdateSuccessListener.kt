/*
 * Resolves the startUpdate promise with ok true and the SDK's integer result as resultCode.
 */
package ru.torlevo.lite.rustoreupdate

import expo.modules.kotlin.Promise
import ru.rustore.sdk.core.tasks.OnSuccessListener

class StartUpdateSuccessListener(private val promise: Promise) : OnSuccessListener<Int> {
  override fun onSuccess(result: Int) {
    promise.resolve(mapOf("ok" to true, "resultCode" to result))
  }
}
