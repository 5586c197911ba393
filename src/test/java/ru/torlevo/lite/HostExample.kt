/*
 * Runs every module listed in expo-module.config.json through one app session under Robolectric,
 * printing loads, call results and events. Each Host gives its module an AppContext that prints
 * and records events, then reads the definition once, so run and call find lifecycle blocks and
 * functions by name.
 */
package ru.torlevo.lite

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.rustore.sdk.core.Device
import ru.torlevo.lite.rustorepush.RuStorePushService

/**
 * Plays the Expo host, which can't run here, under Robolectric: loads the modules that
 * expo-module.config.json lists and calls them as an app would, printing what JS gets.
 * Run it with: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
  @Test
  fun run() {
    // RuStore present and the user signed in (the defaults), a version above the manifest's published.
    Device.publishedVersionCode = 2
    Device.publishedVersionName = "1.1"
    // The destructuring takes the first listed module as push and the second as update.
    val (push, update) = Host.load()
    push.run("OnCreate")
    update.run("OnCreate")
    update.run("OnStartObserving")
    update.call("channel")
    update.call("checkUpdate")
    // false starts a flexible update, whose download the update manager finishes at once, so
    // completeUpdate then finds it downloaded.
    update.call("startUpdate", false)
    update.call("completeUpdate")
    push.call("isConfigured")
    push.call("checkAvailability")
    push.call("getToken")
    push.call("deleteToken")
    // deleteToken dropped the first token, so this one is new; a rejection would also arrive here
    // as a String.
    val token = push.call("getToken") as String
    // RuStore hands the token it issued to the app's messaging service.
    Robolectric.setupService(RuStorePushService::class.java).onNewToken(token)
    update.run("OnStopObserving")
    push.run("OnDestroy")
    update.run("OnDestroy")
  }
}

/** The host's part for one module: created by class name, with an AppContext whose events are printed and kept. */
class Host(className: String) {
  val events = mutableListOf<Pair<String, Map<String, Any?>>>()
  val module = Class.forName(className).getDeclaredConstructor().newInstance() as Module
  val definition: ModuleDefinition

  init {
    // The AppContext is set before definition() is read, so blocks that the definition captures
    // already find one; each event reaches the callback synchronously.
    module.appContext = AppContext(RuntimeEnvironment.getApplication()) { name, body ->
      println("event $name $body")
      events += name to body
    }
    definition = module.definition()
    println("loaded ${definition.name}, events ${definition.events}")
  }

  fun run(block: String) = definition.lifecycle[block]?.invoke()

  /** Calls a function by name as JS does: an AsyncFunction gives what its Promise settled with. */
  fun call(function: String, vararg args: Any?): Any? {
    // settled is filled only if the Promise settles before the async function returns, which holds
    // because the RuStore Task used here runs its work at once.
    var settled: Any? = null
    val sync = definition.functions[function]
    val result = if (sync != null) sync(args.toList()) else {
      // getValue throws for a name that is neither a Function nor an AsyncFunction.
      definition.asyncFunctions.getValue(function)(args.toList(), object : Promise {
        override fun resolve(value: Any?) {
          settled = value
        }

        override fun reject(code: String, message: String?, cause: Throwable?) {
          // Only the code is kept, as "rejected <code>", which is what the tests compare.
          settled = "rejected $code"
        }
      })
      settled
    }
    println("${definition.name}.$function -> $result")
    return result
  }

  companion object {
    /** Each module that expo-module.config.json lists, in its order. */
    fun load(): List<Host> {
      // Read relative to the working directory, so the run must start where that file sits.
      val modules = JSONObject(File("expo-module.config.json").readText()).getJSONObject("android").getJSONArray("modules")
      return (0 until modules.length()).map { Host(modules.getString(it)) }
    }
  }
}
