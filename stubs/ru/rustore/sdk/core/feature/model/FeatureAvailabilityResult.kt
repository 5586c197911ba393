// Stand-in for the RuStore SDK (ru.rustore.sdk): whether a RuStore feature can be used.
package ru.rustore.sdk.core.feature.model

sealed class FeatureAvailabilityResult {
  object Available : FeatureAvailabilityResult()

  class Unavailable(val cause: Throwable) : FeatureAvailabilityResult()
}
