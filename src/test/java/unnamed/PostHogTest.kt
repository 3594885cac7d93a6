package unnamed

import com.posthog.PostHogBeforeSend
import com.posthog.PostHogEvent
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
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

@RunWith(RobolectricTestRunner::class)
class PostHogTest {
  private val logged = ArrayList<String>()
  private val config = AnalyticsConfig().apply { logger = AnalyticsLogger { logged.add(it) } }

  @After
  fun clear() {
    ExceptionContext.reportedMessages.clear()
    ExceptionContext.pendingOverrides.set(null)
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

    assertSame(event, PostHogExceptionProcessor(0).processEvent(event))
    val sanitizedFrames = listOf(
      mapOf("filename" to "Main.kt", "abs_path" to "/data/app/Main.kt", "function" to "?", "lineno" to 3, "in_app" to true),
      mapOf("filename" to "native", "function" to "f"),
      mapOf("instruction_addr" to "0x1f"))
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

    assertNull(PostHogExceptionProcessor(0).processEvent(PostHogEvent("\$screen", "u1", mutableMapOf("a" to 1))))
    assertEquals(mapOf("\$exception_list" to emptyList<Any>(), "\$geoip_disable" to true), PostHogExceptionProcessor(0).processEvent(exception())!!.properties)
  }

  @Test
  fun kind1DropsAJavascriptErrorAlreadyReportedFromJs() {
    val js = { value: String -> exception("\$exception_list" to listOf(mapOf("type" to "Error"),
      mapOf("type" to "JavascriptException", "module" to "com.facebook.react.common", "value" to value))) }
    ExceptionContext.reportedMessages.addAll(listOf("Boom", "Other"))
    assertNull(PostHogExceptionProcessor(1).processEvent(js("Boom, at App.js:3")))
    assertTrue(ExceptionContext.reportedMessages.isEmpty())

    ExceptionContext.reportedMessages.add("Boom")
    val kept = js("Boomerang")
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
    assertEquals(mapOf("\$exception_level" to "fatal", "a" to 1), event.properties)

    // The default kind runs them all: an ordinary event passes, a JS duplicate is dropped before overrides.
    val screen = PostHogEvent("\$screen", "u1", mutableMapOf("a" to 1))
    assertSame(screen, PostHogExceptionProcessor(3).processEvent(screen))
    ExceptionContext.reportedMessages.add("Boom")
    val duplicate = exception("\$exception_list" to listOf(mapOf("type" to "com.facebook.react.common.JavascriptException", "value" to "Boom")))
    assertNull(PostHogExceptionProcessor(3).processEvent(duplicate))
    val overridden = exception("a" to 1)
    assertSame(overridden, PostHogExceptionProcessor(3).processEvent(overridden))
    assertEquals("fatal", overridden.properties!!["\$exception_level"])
  }

  @Test
  fun coreIsEnabledAfterSetupAndFlushesItsQueue() {
    val batches = ArrayList<String>()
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
      core.flush()
      assertEquals(listOf("Setup isn't called."), logged)
      assertTrue(batches.isEmpty())

      core.setupDone = true
      core.flush()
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
    assertFalse(core.isIgnoredException(CapturedException(looped)))

    config.exceptionSettings = ExceptionSettings(listOf(IOException::class.java))
    assertFalse(core.isIgnoredException(CapturedException(looped)))
    assertFalse(core.isIgnoredException(CapturedException(RuntimeException())))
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
    assertSame(event, core.applyBeforeSend(event, event.uuid))

    config.beforeSendCallbacks.add(PostHogBeforeSend { (it.properties!!["list"] as MutableList<Any>).add("y"); it })
    config.beforeSendCallbacks.add(PostHogBeforeSend { it.copy(event = "renamed") })
    val sent = core.applyBeforeSend(event, uuid)!!
    assertEquals(listOf("x"), nested)
    assertEquals("renamed", sent.event)
    assertEquals(uuid, sent.uuid)
    assertEquals(listOf("x", "y"), sent.properties!!["list"])
    assertSame(sent.properties!!["list"], sent.options!!["o"])
    assertNotSame(event.options, sent.options)

    config.beforeSendCallbacks.add(PostHogBeforeSend { null })
    assertNull(core.applyBeforeSend(event, uuid))
    config.beforeSendCallbacks[2] = PostHogBeforeSend { throw IllegalStateException() }
    assertNull(core.applyBeforeSend(event, uuid))
    assertEquals(listOf("Event \$screen was rejected in beforeSend function",
      "Dropping event 'renamed': beforeSend threw java.lang.IllegalStateException."), logged)
  }
}
