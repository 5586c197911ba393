// Stand-in for the RuStore SDK (ru.rustore.sdk): the push client, answering from the Device state.
package ru.rustore.sdk.pushclient

import java.util.UUID
import ru.rustore.sdk.core.Device
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult
import ru.rustore.sdk.core.tasks.Task

object RuStorePushClient {
  fun checkPushAvailability() = Task<FeatureAvailabilityResult> {
    Device.unavailableReason()?.let { FeatureAvailabilityResult.Unavailable(it) }
      ?: FeatureAvailabilityResult.Available
  }

  fun getToken() = Task {
    Device.requireAvailable()
    // Keeps one random UUID until deleted; the SDK's tokens come from RuStore.
    Device.pushToken ?: UUID.randomUUID().toString().also { Device.pushToken = it }
  }

  fun deleteToken() = Task {
    Device.requireAvailable()
    Device.pushToken = null
  }
}
