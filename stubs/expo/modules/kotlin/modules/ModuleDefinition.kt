// Stand-in for the Expo modules host (expo-modules-core): the module definition builder, with just
// the calls that the modules make. The host reads what it collects and calls the functions by name.
package expo.modules.kotlin.modules

import expo.modules.kotlin.Promise

class ModuleDefinition(block: ModuleDefinition.() -> Unit) {
  var name = ""
    private set
  val events = mutableListOf<String>()
  /** Blocks that the host runs by their names: OnCreate, OnDestroy, OnStartObserving, OnStopObserving. */
  val lifecycle = mutableMapOf<String, () -> Unit>()
  /** Function: called with JS's arguments, its result goes back to JS. */
  val functions = mutableMapOf<String, (List<Any?>) -> Any?>()
  /** AsyncFunction: called with JS's arguments and a Promise. */
  val asyncFunctions = mutableMapOf<String, (List<Any?>, Promise) -> Unit>()

  init {
    block()
  }

  fun Name(name: String) {
    this.name = name
  }

  fun Events(vararg names: String) {
    events += names
  }

  fun OnCreate(body: () -> Unit) = lifecycle.set("OnCreate", body)

  fun OnDestroy(body: () -> Unit) = lifecycle.set("OnDestroy", body)

  fun OnStartObserving(body: () -> Unit) = lifecycle.set("OnStartObserving", body)

  fun OnStopObserving(body: () -> Unit) = lifecycle.set("OnStopObserving", body)

  fun Function(name: String, body: () -> Any?) = functions.set(name) { body() }

  fun AsyncFunction(name: String, body: (Promise) -> Unit) =
    asyncFunctions.set(name) { _, promise -> body(promise) }

  /**
   * Casts the first JS argument unchecked, with no conversion or count check; expo-modules-core
   * converts each argument to the declared type and rejects a wrong count.
   */
  @Suppress("UNCHECKED_CAST")
  fun <P0> AsyncFunction(name: String, body: (P0, Promise) -> Unit) =
    asyncFunctions.set(name) { args, promise -> body(args[0] as P0, promise) }
}
