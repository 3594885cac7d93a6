/*
 * Checks the analytics layer built on PostHog types in three areas. It covers how event properties
 * are layered from device, session, replay, super and caller data, and how
 * PostHogExceptionProcessor sanitizes, deduplicates or overrides exception events by kind. It also
 * covers how AnalyticsCore gates flushing on setup, skips ignored exceptions and runs before-send
 * callbacks on a copy. The tests share one config, whose logger collects into logged, one
 * DeviceInfoProvider and one PostHogState. Both After methods reset the shared ExceptionContext
 * and SessionManager state so each test starts clean.
 */
package unnamed

import com.posthog.PostHogBeforeSend
import com.posthog.PostHogEvent
import android.os.LocaleList
import com.posthog.internal.replay.PostHogSessionReplayHandler
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PostHogTest {
  /**
   * Every message logged through config's logger, in order; the tests compare it exactly.
   */
  private val logged = ArrayList<String>()
  private val config = AnalyticsConfig().apply { logger = AnalyticsLogger { logged.add(it) } }

  @After
  fun clear() {
    ExceptionContext.reportedMessages.clear()
    ExceptionContext.pendingOverrides.set(null)
  }

  private val refreshes = ArrayList<Runnable>()
  /**
   * config.apply returns the same object, so device, state and every test share one config.
   * Refresh tasks go into refreshes instead of running, so the test decides when they run.
   */
  private val device = DeviceInfoProvider(RuntimeEnvironment.getApplication(), config.apply { captureAppLanguage = true }) { refreshes.add(it) }
  private val state = PostHogState().apply { config = this@PostHogTest.config.apply { deviceInfo = device } }
  private val session = UUID.fromString("0190a1b2-c3d4-7e5f-8a9b-0c1d2e3f4a5b")

  /**
   * Builds properties for distinct id u1. The replay lambda supplies $recording_status and one
   * replay key, minimal asks for the reduced replay-event set, and set feeds $set.
   */
  private fun properties(caller: Map<String, Any>?, minimal: Boolean = false, set: Map<String, Any>? = null) =
    PropertiesBuilder(state, "u1", caller, set, null, minimal, EventOptions(), Date(2000), true,
      { mapOf("\$recording_status" to "active", "\$replay_x" to 1) }, "\$screen", { true }).invoke() as Map<*, *>

  @After
  fun clearSession() {
    SessionManager.sessionId = null
    SessionManager.sessionStartMillis = 0
  }

  @Test
  fun fullPropertiesLayerDeviceSessionSuperAndCallerProperties() {
    device.localeInfo = LocaleInfo(LocaleList.forLanguageTags("en-GB"), null, LocaleConfigInfo(arrayListOf(Locale.FRANCE, Locale.US), null))
    device.networkCarrier = "Carrier"
    System.setProperty("http.agent", "UA/1")
    config.disableGeoIp = true
    // All four flags become $feature/ keys, but only a (true) and c (a non-empty string) count as
    // active; false and the empty string do not.
    state.remoteConfig = RemoteConfig(mapOf("a" to true, "b" to false, "c" to "v", "d" to ""))
    state.screenName = "Home"
    state.isIdentified = true
    state.sessionReplayHandler = object : PostHogSessionReplayHandler { override fun isActive() = true }
    // The queue is read here only for $sdk_debug_pending_queue_size, and nothing is sent to it.
    state.queue = EventQueue(HttpClient("http://127.0.0.1:1"), "key")
    state.superProperties.values.putAll(mapOf("sp" to 1, "groups" to mapOf("company" to "c1"), "\$process_person_profile" to true))
    SessionManager.sessionId = session
    SessionManager.sessionStartMillis = 1000

    val props = properties(mapOf("k" to "v", "\$set" to mapOf("email" to "e"), "\$groups" to mapOf("team" to "t")), set = mapOf("name" to "A"))
    // The expected order shows the layering: device, flags, screen and identity, session and
    // replay, debug data, super properties, caller properties, then $geoip_disable and $lib. $set
    // merges the caller's email with set's name, and $groups merges the super and caller groups.
    assertEquals(listOf("\$device_manufacturer", "\$device_model", "\$os_name", "\$os_version", "\$locale", "\$app_language", "\$user_agent",
      "\$raw_user_agent", "\$timezone", "\$screen_width", "\$screen_height", "\$screen_density", "\$network_carrier", "\$feature/a",
      "\$feature/b", "\$feature/c", "\$feature/d", "\$active_feature_flags", "\$screen_name", "\$is_identified", "\$session_id",
      "\$recording_status", "\$replay_x", "\$sdk_debug_session_start", "\$sdk_debug_pending_queue_size", "sp", "groups", "\$set",
      "\$groups", "k", "\$geoip_disable", "\$lib"), props.keys.toList())
    assertEquals("en-GB", props["\$locale"])
    assertEquals("en-US", props["\$app_language"])
    assertEquals("UA/1", props["\$raw_user_agent"])
    assertEquals(listOf("a", "c"), props["\$active_feature_flags"])
    assertEquals(session.toString(), props["\$session_id"])
    assertEquals(1000L, props["\$sdk_debug_session_start"])
    assertEquals(mapOf("email" to "e", "name" to "A"), props["\$set"])
    assertEquals(mapOf("company" to "c1", "team" to "t"), props["\$groups"])
    assertEquals("posthog-android", props["\$lib"])

    // The refresh is scheduled once until it has run.
    properties(null)
    assertEquals(1, refreshes.size)
    refreshes[0].run()
    properties(null)
    assertEquals(2, refreshes.size)
  }

  @Test
  fun propertiesOfAnotherSessionTakeTheStartFromItsIdOrSkipReplayWhenDisabled() {
    // A caller's $session_id that differs from the current one is used. The debug start then comes
    // from that id's first twelve hex digits, 0190a1b2c3d4, giving 0x0190a1b2c3d4 instead of the
    // stored 1000.
    SessionManager.sessionId = UUID.randomUUID()
    SessionManager.sessionStartMillis = 1000
    state.sessionReplayHandler = object : PostHogSessionReplayHandler { override fun isActive() = false }
    state.sessionReplayConfigured = true
    state.remoteConfig = RemoteConfig(null, sessionReplayDisabled = false)
    val props = properties(mapOf("\$session_id" to session.toString()))
    assertEquals(0x0190a1b2c3d4L, props["\$sdk_debug_session_start"])
    assertEquals("active", props["\$recording_status"])

    // With replay turned off remotely, the status reads disabled and the replay lambda's other
    // keys are left out.
    state.remoteConfig = RemoteConfig(null, sessionReplayDisabled = true)
    val disabled = properties(null)
    assertEquals("disabled", disabled["\$recording_status"])
    assertFalse(disabled.containsKey("\$replay_x"))
  }

  @Test
  fun minimalPropertiesForReplayEvents() {
    SessionManager.sessionId = session
    state.isReplayEnabled = true
    // Minimal mode uses the session id for both $session_id and $window_id and replaces the blank
    // distinct_id with u1. Besides those, it adds only the caller keys and $lib.
    assertEquals(mapOf("\$session_id" to session.toString(), "\$window_id" to session.toString(), "distinct_id" to "u1", "x" to 1,
      "\$lib" to "posthog-android"), properties(mapOf("distinct_id" to " ", "x" to 1), minimal = true))
  }

  private fun exception(vararg properties: Pair<String, Any>) = PostHogEvent("\$exception", "u1", mutableMapOf(*properties))

  @Test
  fun kind0KeepsOnlyTheSafePartsOfAnException() {
    val frames = listOf(
      mapOf("filename" to "Main.kt", "abs_path" to "/data/app/Main.kt", "function" to "run me", "lineno" to 3, "in_app" to true, "vars" to "x"),
      mapOf("filename" to "http://host/?q", "lineno" to 1),
      mapOf("filename" to "Lib.kt"),
      mapOf("filename" to "native", "function" to "f"),
      mapOf("instruction_addr" to "0x1f"))
    val event = exception(
      "\$exception_list" to listOf(
        mapOf("type" to "java.lang.IllegalStateException", "value" to "bob@x.com", "module" to "com.app",
          "mechanism" to mapOf("type" to "generic", "handled" to false, "data" to "x"), "stacktrace" to mapOf("type" to "raw", "frames" to frames)),
        mapOf("type" to "Unhandled Promise Rejection: oops", "value" to "ERR_TIMEOUT"),
        mapOf("type" to "weird type!", "value" to "secret"),
        mapOf("type" to "Error", "value" to "Network request failed"),
        mapOf("type" to "X", "value" to "y", "mechanism" to mapOf("synthetic" to true)),
        "not a map"),
      "\$exception_level" to "error", "\$exception_source" to "Bad Source", "\$lib" to "posthog-android", "email" to "bob@x.com",
      "\$debug_images" to listOf(mapOf("code_file" to "/data/app/lib/libfoo.so/", "debug_id" to "abc", "path" to "/home/bob"), mapOf("path" to "p")))

    // Kind 0 edits the event in place and returns it. It adds $geoip_disable and, in this case,
    // drops email and $exception_source while keeping $lib, $exception_level and $debug_images.
    assertSame(event, PostHogExceptionProcessor(0).processEvent(event))
    // Of the five frames, vars is dropped and the function name containing a space becomes ?. The
    // URL-named frame and the bare Lib.kt frame are removed, while the native and address-only
    // frames pass as given.
    val sanitizedFrames = listOf(
      mapOf("filename" to "Main.kt", "abs_path" to "/data/app/Main.kt", "function" to "?", "lineno" to 3, "in_app" to true),
      mapOf("filename" to "native", "function" to "f"),
      mapOf("instruction_addr" to "0x1f"))
    // The email value is replaced by the type name. A prefixed type is cut at the colon with its
    // spaces turned to underscores, and weird type! and the non-map entry become Error. A
    // synthetic mechanism gives Object. Mechanism data is dropped. Debug images keep only debug_id
    // and code_file, cut to its last segment, and the path-only image is removed.
    assertEquals(mapOf(
      "\$lib" to "posthog-android",
      "\$exception_list" to listOf(
        mapOf("type" to "java.lang.IllegalStateException", "value" to "java.lang.IllegalStateException", "module" to "com.app",
          "mechanism" to mapOf("type" to "generic", "handled" to false), "stacktrace" to mapOf("frames" to sanitizedFrames, "type" to "raw")),
        mapOf("type" to "Unhandled_Promise_Rejection", "value" to "ERR_TIMEOUT"),
        mapOf("type" to "Error", "value" to "Error"),
        mapOf("type" to "Error", "value" to "Network request failed"),
        mapOf("type" to "Object", "value" to "Object", "mechanism" to mapOf("synthetic" to true)),
        mapOf("type" to "Error", "value" to "Error")),
      "\$exception_level" to "error",
      "\$debug_images" to listOf(mapOf("code_file" to "libfoo.so", "debug_id" to "abc")),
      "\$geoip_disable" to true), event.properties)

    // Kind 0 drops non-exception events, and an exception without a list gets an empty one.
    assertNull(PostHogExceptionProcessor(0).processEvent(PostHogEvent("\$screen", "u1", mutableMapOf("a" to 1))))
    assertEquals(mapOf("\$exception_list" to emptyList<Any>(), "\$geoip_disable" to true), PostHogExceptionProcessor(0).processEvent(exception())!!.properties)
  }

  @Test
  fun kind1DropsAJavascriptErrorAlreadyReportedFromJs() {
    val js = { value: String -> exception("\$exception_list" to listOf(mapOf("type" to "Error"),
      mapOf("type" to "JavascriptException", "module" to "com.facebook.react.common", "value" to value))) }
    ExceptionContext.reportedMessages.addAll(listOf("Boom", "Other"))
    // Any match clears every reported message, not just the one found: the value Boom, at App.js:3
    // removes both Boom and Other.
    assertNull(PostHogExceptionProcessor(1).processEvent(js("Boom, at App.js:3")))
    assertTrue(ExceptionContext.reportedMessages.isEmpty())

    ExceptionContext.reportedMessages.add("Boom")
    val kept = js("Boomerang")
    // Boomerang starts with Boom yet is kept. Plain Boom, and an 80-character message followed by
    // more text, both count as duplicates.
    assertSame(kept, PostHogExceptionProcessor(1).processEvent(kept))
    ExceptionContext.reportedMessages.add("Boom")
    assertNull(PostHogExceptionProcessor(1).processEvent(js("Boom")))
    val long = "x".repeat(80)
    ExceptionContext.reportedMessages.add(long)
    assertNull(PostHogExceptionProcessor(1).processEvent(js(long + "more")))
  }

  @Test
  fun kind2AppliesPendingOverridesAndTheChainRunsInOrder() {
    ExceptionContext.pendingOverrides.set(mapOf("\$exception_level" to "fatal", "\$exception_source" to null, "other" to 1))
    val event = exception("\$exception_source" to "js", "a" to 1)
    assertSame(event, PostHogExceptionProcessor(2).processEvent(event))
    // A null override removes its key, $exception_level is set, and the unrelated key other is not
    // added. The overrides stay pending, which the default-kind check below relies on.
    assertEquals(mapOf("\$exception_level" to "fatal", "a" to 1), event.properties)

    // The default kind runs them all: an ordinary event passes, a JS duplicate is dropped before overrides.
    val screen = PostHogEvent("\$screen", "u1", mutableMapOf("a" to 1))
    assertSame(screen, PostHogExceptionProcessor(3).processEvent(screen))
    ExceptionContext.reportedMessages.add("Boom")
    val duplicate = exception("\$exception_list" to listOf(mapOf("type" to "com.facebook.react.common.JavascriptException", "value" to "Boom")))
    // The fully qualified type also counts as the JavascriptException already reported from JS.
    assertNull(PostHogExceptionProcessor(3).processEvent(duplicate))
    val overridden = exception("a" to 1)
    assertSame(overridden, PostHogExceptionProcessor(3).processEvent(overridden))
    assertEquals("fatal", overridden.properties!!["\$exception_level"])
  }

  @Test
  fun coreIsEnabledAfterSetupAndFlushesItsQueue() {
    val batches = ArrayList<String>()
    // A local server on a free port records each request's path and body and answers 200 with no
    // body.
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
      createContext("/") { it.requestURI.path.let { path -> batches.add(path + " " + it.requestBody.readBytes().decodeToString()) }; it.sendResponseHeaders(200, -1); it.close() }
      start()
    }
    try {
      val core = AnalyticsCore()
      assertFalse(core.isEnabled)
      core.config = config
      core.queue = EventQueue(HttpClient("http://127.0.0.1:${server.address.port}"), "key")
      core.queue!!.add(PostHogEvent("\$screen", "u1", mapOf("a" to 1), UUID(0, 1)))
      // Without setupDone, flush only logs and sends nothing.
      core.flush()
      assertEquals(listOf("Setup isn't called."), logged)
      assertTrue(batches.isEmpty())

      core.setupDone = true
      core.flush()
      // With setupDone set, the queued event goes to /batch as one JSON body carrying the api key,
      // and the queue empties.
      assertEquals(listOf("/batch {\"api_key\":\"key\",\"batch\":[{\"event\":\"\$screen\",\"distinct_id\":\"u1\",\"properties\":{\"a\":1}," +
        "\"uuid\":\"00000000-0000-0000-0000-000000000001\"}]}"), batches)
      assertEquals(0, core.queue!!.pendingCount())
    } finally {
      server.stop(0)
    }
  }

  @Test
  fun coreSkipsExceptionsWhoseCauseChainHoldsAnIgnoredType() {
    val core = AnalyticsCore().apply { config = this@PostHogTest.config }
    val looped = IllegalStateException("a")
    looped.initCause(IllegalArgumentException("b", looped))
    // The cause loop between a and b must not make the check run forever; with no ignored types,
    // nothing is skipped.
    assertFalse(core.isIgnoredException(CapturedException(looped)))

    config.exceptionSettings = ExceptionSettings(listOf(IOException::class.java))
    assertFalse(core.isIgnoredException(CapturedException(looped)))
    assertFalse(core.isIgnoredException(CapturedException(RuntimeException())))
    // A match among the causes or the suppressed exceptions skips the event and logs once, so the
    // two skips here log two messages.
    assertTrue(core.isIgnoredException(CapturedException(RuntimeException(IOException()))))
    assertTrue(core.isIgnoredException(CapturedException(RuntimeException().apply { addSuppressed(IOException()) })))
    assertEquals(2, logged.size)
    assertEquals("Skipping \$exception: java.io.IOException (or a cause in its chain) matches ignoredExceptionTypes", logged[0])
  }

  @Test
  fun coreRunsBeforeSendRulesOnADeepCopy() {
    val core = AnalyticsCore().apply { config = this@PostHogTest.config }
    val nested = mutableListOf<Any>("x")
    val event = PostHogEvent("\$screen", "u1", mutableMapOf("list" to nested), UUID(0, 1)).apply { options = mutableMapOf("o" to nested) }
    val uuid = UUID(0, 2)
    // With no callbacks, the same event comes back untouched.
    assertSame(event, core.applyBeforeSend(event, event.uuid))

    config.beforeSendCallbacks.add(PostHogBeforeSend { (it.properties!!["list"] as MutableList<Any>).add("y"); it })
    config.beforeSendCallbacks.add(PostHogBeforeSend { it.copy(event = "renamed") })
    // Callbacks work on a deep copy. The first callback's append leaves the original list as x,
    // and the copy takes the given uuid. A list shared by properties and options stays one shared
    // list in the copy, though the options map itself is new.
    val sent = core.applyBeforeSend(event, uuid)!!
    assertEquals(listOf("x"), nested)
    assertEquals("renamed", sent.event)
    assertEquals(uuid, sent.uuid)
    assertEquals(listOf("x", "y"), sent.properties!!["list"])
    assertSame(sent.properties!!["list"], sent.options!!["o"])
    assertNotSame(event.options, sent.options)

    config.beforeSendCallbacks.add(PostHogBeforeSend { null })
    // A null result drops the event with a rejection message. A throwing callback drops it with a
    // message that uses the name set by the earlier rename.
    assertNull(core.applyBeforeSend(event, uuid))
    config.beforeSendCallbacks[2] = PostHogBeforeSend { throw IllegalStateException() }
    assertNull(core.applyBeforeSend(event, uuid))
    assertEquals(listOf("Event \$screen was rejected in beforeSend function",
      "Dropping event 'renamed': beforeSend threw java.lang.IllegalStateException."), logged)
  }
}
