// Stand-in for the RuStore SDK (ru.rustore.sdk): its tasks. The work runs when the task is made,
// so a listener added to the finished task is called at once.
package ru.rustore.sdk.core.tasks

fun interface OnSuccessListener<T> {
  fun onSuccess(result: T)
}

fun interface OnFailureListener {
  fun onFailure(throwable: Throwable)
}

class Task<T>(work: () -> T) {
  /**
   * Runs at once; the SDK's tasks complete asynchronously.
   */
  private val outcome = runCatching(work)

  fun addOnSuccessListener(listener: OnSuccessListener<T>) = apply { outcome.onSuccess(listener::onSuccess) }

  fun addOnFailureListener(listener: OnFailureListener) = apply { outcome.onFailure(listener::onFailure) }
}
