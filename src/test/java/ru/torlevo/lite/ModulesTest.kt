/*
 * Checks the push and update modules against the stubbed RuStore, one scenario per test. load
 * resets every Device field first, since Device is one shared object that earlier tests change,
 * then loads both modules and starts them. meta edits manifest metadata through Robolectric's
 * package manager; publish makes version 2 ("1.1") available; installStates flattens recorded
 * update events into strings.
 */
package ru.torlevo.lite

import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.core.Device
import ru.torlevo.lite.rustorepush.PushChannels
import ru.torlevo.lite.rustorepush.RuStorePushModule
import ru.torlevo.lite.rustorepush.RuStorePushService

@RunWith(RobolectricTestRunner::class)
class ModulesTest {
  private lateinit var push: Host
  private lateinit var update: Host

  @Before
  fun load() {
    Device.apply {
      ruStoreInstalled = true
      signedIn = true
      // 0 means nothing published, so checkUpdate reports availability 1 until publish runs.
      publishedVersionCode = 0
      publishedVersionName = null
      pushToken = null
      installStatus = 0
    }
    val hosts = Host.load()
    push = hosts[0].apply { run("OnCreate") }
    update = hosts[1].apply { run("OnStartObserving") }
  }

  /**
   * Edits Robolectric's live PackageInfo, so the modules see the value on their next call.
   */
  private fun meta(name: String, value: String?) = shadowOf(getApplication().packageManager)
    .getInternalMutablePackageInfo(getApplication().packageName).applicationInfo!!.metaData.putString(name, value)

  private fun publish(): Any? {
    Device.publishedVersionCode = 2
    Device.publishedVersionName = "1.1"
    return update.call("checkUpdate")
  }

  /**
   * A missing key prints as null; bytes arrive as Doubles, hence 524288.0.
   */
  private fun installStates() = update.events.map { (name, body) -> "$name ${body["status"]} ${body["bytesDownloaded"]}" }

  @Test
  fun startCreatesTheChannelAndTakesTokenEvents() {
    assertNotNull(getApplication().getSystemService(NotificationManager::class.java)!!.getNotificationChannel(PushChannels.DEFAULT))
    // emitToken is called without the service and still lands in the live push module's events.
    RuStorePushModule.emitToken("t1")
    assertEquals(listOf("onNewToken" to mapOf("token" to "t1")), push.events)
  }

  @Test
  fun isConfigured() = assertEquals(true, push.call("isConfigured"))

  @Test
  fun checkAvailability() = assertEquals("available", push.call("checkAvailability"))

  @Test
  fun getTokenKeepsTheTokenIssued() {
    val token = push.call("getToken")
    assertTrue(token is String && token.isNotBlank())
    assertEquals(token, push.call("getToken"))
  }

  @Test
  fun deleteTokenForgetsIt() {
    val token = push.call("getToken")
    assertEquals(null, push.call("deleteToken"))
    assertNotEquals(token, push.call("getToken"))
  }

  @Test
  fun messagingServiceSendsNewTokenToJs() {
    Robolectric.setupService(RuStorePushService::class.java).onNewToken("t2")
    assertEquals(listOf("onNewToken" to mapOf("token" to "t2")), push.events)
  }

  @Test
  fun channel() = assertEquals("rustore", update.call("channel"))

  @Test
  fun checkUpdateFindsThePublishedVersion() {
    // versionCode comes back as the Double 2.0 although the update manager gives a Long.
    val expected = mapOf(
      "ok" to true, "availability" to 2, "installStatus" to 0,
      "versionCode" to 2.0, "versionName" to "1.1", "immediateAllowed" to true,
    )
    assertEquals(expected, publish())
  }

  @Test
  fun startUpdateRunsTheUpdateFound() {
    publish()
    // -1 is Activity.RESULT_OK, which startUpdateFlow returns.
    assertEquals(mapOf("ok" to true, "resultCode" to -1), update.call("startUpdate", true))
  }

  @Test
  fun completeUpdateInstallsTheDownload() {
    publish()
    update.call("startUpdate", false)
    assertEquals(mapOf("ok" to true), update.call("completeUpdate"))
  }

  @Test
  fun installStatesReachJsWhileObserved() {
    publish()
    update.call("startUpdate", false)
    update.call("completeUpdate")
    // UPDATE_BYTES is 1 shl 20 = 1048576: half of it while downloading (status 2), all of it when
    // downloaded (1) and while installing (3).
    val expected = listOf("onInstallState 2 524288.0", "onInstallState 1 1048576.0", "onInstallState 3 1048576.0")
    assertEquals(expected, installStates())
  }

  @Test
  fun withoutProjectIdPushIsOff() {
    // A missing and a blank project id both switch push off.
    for (projectId in listOf(null, " ")) {
      meta("ru.rustore.sdk.pushclient.project_id", projectId)
      assertEquals(false, push.call("isConfigured"))
      assertEquals("unavailable", push.call("checkAvailability"))
      assertEquals("rejected ERR_RUSTORE_NOT_CONFIGURED", push.call("getToken"))
      assertEquals(null, push.call("deleteToken"))
    }
  }

  @Test
  fun ruStoreAbsentOrUserSignedOut() {
    // A token on hand doesn't help: every token call fails while RuStore is unavailable.
    Device.pushToken = "kept"
    // absent=true removes RuStore but keeps the user signed in; false keeps RuStore but signs out,
    // so each reason shows alone.
    for ((absent, code) in listOf(true to "not_installed", false to "unauthorized")) {
      Device.ruStoreInstalled = !absent
      Device.signedIn = absent
      assertEquals("unavailable", push.call("checkAvailability"))
      assertEquals("rejected ERR_RUSTORE_TOKEN", push.call("getToken"))
      assertEquals("rejected ERR_RUSTORE_DELETE", push.call("deleteToken"))
      assertEquals(mapOf("ok" to false, "error" to code), update.call("checkUpdate"))
    }
  }

  @Test
  fun nothingPublished() {
    val info = update.call("checkUpdate") as Map<*, *>
    // With nothing published, isUpdateTypeAllowed is false, so immediateAllowed is too.
    assertEquals(listOf(true, 1, false), listOf(info["ok"], info["availability"], info["immediateAllowed"]))
    val started = update.call("startUpdate", false) as Map<*, *>
    assertTrue(started["error"].toString().matches(Regex("install_\\d+")))
    // A failed start reports no install state.
    assertEquals(emptyList<String>(), installStates())
  }

  @Test
  fun startUpdateNeedsItsOwnCheck() {
    assertEquals(mapOf("ok" to false, "error" to "no_info"), update.call("startUpdate", false))
    publish()
    update.call("startUpdate", true)
    // A checkUpdate result serves one startUpdate; the second start needs a new check.
    assertEquals(mapOf("ok" to false, "error" to "no_info"), update.call("startUpdate", true))
  }

  @Test
  fun completeUpdateWithNothingDownloaded() {
    publish()
    // true starts an immediate update, which downloads nothing, so completeUpdate fails with the
    // not-downloaded code.
    update.call("startUpdate", true)
    val completed = update.call("completeUpdate") as Map<*, *>
    assertTrue(completed["error"].toString().matches(Regex("install_\\d+")))
  }

  @Test
  fun channelIsSiteUnlessRuStore() {
    // The match is case-sensitive: "RuStore" gives site, as does no value.
    for (value in listOf(null, "RuStore")) {
      meta("ru.torlevo.lite.channel", value)
      assertEquals("site", update.call("channel"))
    }
  }

  @Test
  fun noEventsAfterStopObserving() {
    // The flexible start that reports download states elsewhere sends none once observing stops.
    update.run("OnStopObserving")
    publish()
    update.call("startUpdate", false)
    assertEquals(emptyList<String>(), installStates())
  }

  @Test
  fun tokensDroppedAfterDestroy() {
    // After OnDestroy, tokens emitted by RuStorePushModule no longer reach this module.
    push.run("OnDestroy")
    RuStorePushModule.emitToken("t3")
    assertEquals(emptyList<Any>(), push.events)
  }
}
