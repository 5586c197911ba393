// Stand-in for the Expo modules host (expo-modules-core): the Promise that settles a JS promise.
// The host implements it.
package expo.modules.kotlin

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?, cause: Throwable?)
}
