/*
 * Exercises DispatchTask, whose trailing integer argument picks what invoke() does, by building
 * one task per case and invoking it directly. A loopback HttpServer records each request as "path
 * body" in requests and answers with the current status and reply. Tests change those two values
 * between calls to push later requests into failures. Work a task posts to the Android main looper
 * runs only when a test idles it through ShadowLooper, so checks made before idling see nothing
 * sent.
 */
package unnamed

import com.posthog.PostHogEvent
import com.posthog.surveys.PostHogDisplaySurvey
import com.sun.net.httpserver.HttpServer
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.exception.UnexpectedException
import expo.modules.kotlin.jni.PromiseImpl
import java.net.InetSocketAddress
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
  /** Requests the server got, as "path body"; each is answered with [status] and [reply]. */
  private val requests = ArrayList<String>()
  /**
   * Read inside the handler on every request, so changing status or reply affects only requests
   * made after the change.
   */
  private var status = 200
  private var reply = "{\"ok\":true}"
  /**
   * Port 0 lets the system pick a free port; the handler reads the whole request body before
   * sending headers with the exact reply length and writing the reply.
   */
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") { exchange ->
      requests.add(exchange.requestURI.path + " " + exchange.requestBody.readBytes().decodeToString())
      val bytes = reply.toByteArray()
      exchange.sendResponseHeaders(status, bytes.size.toLong())
      exchange.responseBody.use { it.write(bytes) }
    }
    start()
  }
  /**
   * Declared after server because its URL needs the port the server was bound to.
   */
  private val client = HttpClient("http://127.0.0.1:${server.address.port}")

  @After
  fun stop() = server.stop(0)

  @Test
  fun kind0RunsTheTaskThroughTheHost() {
    var ran = false
    DispatchTask(TaskHost(), { ran = true }, TaskOptions(), "task", TaskListener(), 0).invoke()
    assertTrue(ran)
  }

  @Test
  fun kind1ResolvesOrRejectsWithACodedError() {
    val settled = ArrayList<Any?>()
    // Each call makes a new promise whose callback stores the error when there is one and the
    // value otherwise, so settled gets one entry per settlement, in order.
    val promise = { PromiseImpl { value, error -> settled.add(error ?: value) } }
    DispatchTask(promise(), ModuleFunction("double") { (it[0] as Int) * 2 }, "Math", arrayOf<Any?>(21), CallContext(), 1).invoke()
    assertEquals(listOf<Any?>(42), settled)

    val boom = IllegalStateException("boom")
    DispatchTask(promise(), ModuleFunction("explode") { throw boom }, "Math", arrayOf<Any?>(), CallContext(), 1).invoke()
    // The failure is wrapped twice: a FunctionCallException naming 'Math.explode', whose cause is
    // an UnexpectedException around the original error.
    val rejected = settled[1] as FunctionCallException
    assertEquals("Call to function 'Math.explode' has been rejected.", rejected.message)
    assertSame(boom, (rejected.cause as UnexpectedException).cause)

    // A coded error is kept as it is; once the promise is settled, the failure is rethrown instead.
    val coded = CodedException("no")
    val settledPromise = promise().apply { resolve(null) }
    try {
      DispatchTask(settledPromise, ModuleFunction("late") { throw coded }, "Math", arrayOf<Any?>(), CallContext(), 1).invoke()
      fail()
    } catch (e: FunctionCallException) {
      // The coded error is the direct cause, with no UnexpectedException in between as in the case
      // above.
      assertSame(coded, e.cause)
    }
  }

  @Test
  fun kind2SendsOneRequestForTheSameKeysAndAnswersEveryCaller() {
    val coordinator = RequestCoordinator(client, RequestDispatcher())
    val answers = ArrayList<Any?>()
    val caller = { ResultCallback({ answers.add(true) }, { answers.add(it) }) }
    // Both calls carry the same pair of ids ("new", "old"), so they share one request; the null is
    // typed to match the ErrorCallback parameter.
    repeat(2) { DispatchTask(coordinator, "new", null as ErrorCallback?, "old", caller(), 2).invoke() }
    DispatchTask(coordinator, "other", null as ErrorCallback?, "old", caller(), 2).invoke()
    // Invoking only posts the work, so nothing reaches the server until the main looper runs.
    assertTrue(requests.isEmpty())

    ShadowLooper.idleMainLooper()
    // One request per distinct pair: the shared "new" login and the separate "other" login.
    assertEquals(listOf("/login {\"app_user_id\":\"old\",\"new_app_user_id\":\"new\"}",
      "/login {\"app_user_id\":\"old\",\"new_app_user_id\":\"other\"}"), requests)
    // Every caller is answered, including the one whose request was shared, which gives three
    // successes.
    assertEquals(listOf<Any?>(true, true, true), answers)
    // Callbacks are removed once they are answered, so no entries remain after the requests
    // finish.
    assertTrue(coordinator.deduplicator.callbacks.isEmpty())
  }

  @Test
  fun kind3PostsAndMapsTheResponse() {
    val coordinator = RequestCoordinator(client, RequestDispatcher())
    val results = ArrayList<Any>()
    // Each post sends the map as JSON to /receipts; success records the reply text and failure
    // records the error message.
    val post = { DispatchTask(coordinator, RequestPayload(mapOf("id" to 7)),
      FailureCallback { results.add(it.message!!) }, "/receipts", SuccessCallback { results.add(it.toString()) }, 3).invoke() }
    post()
    // The second post gets a 500 with body "down", which reaches the failure callback as "HTTP 500
    // from /receipts: down".
    status = 500
    reply = "down"
    post()
    // With the server stopped, the third post cannot connect, yet it still adds exactly one
    // result, which makes three.
    server.stop(0)
    post()
    assertEquals("/receipts {\"id\":7}", requests[0])
    assertEquals("{\"ok\":true}", results[0])
    assertEquals("HTTP 500 from /receipts: down", results[1])
    assertEquals(3, results.size)
  }

  @Test
  fun kind4RecordsActivityAndHashesPersonPropertiesOnlyWhenProfilesAreProcessed() {
    val logged = ArrayList<String>()
    // A fixed clock returning 1234 and a logger that keeps every message make the task's effects
    // visible.
    val client = PostHogState().apply {
      config = AnalyticsConfig().apply {
        timeSource = TimeSource { 1234L }
        logger = AnalyticsLogger { logged.add(it) }
      }
    }
    // A value that can't be turned to text makes hashing fail, which shows whether it ran.
    val unhashable = object { override fun toString(): String = throw IllegalStateException("no text") }
    // Builds an $identify event for u1 whose $set holds the unhashable value; a null profile
    // stores false as $process_person_profile.
    val event = { options: MutableMap<String, Any>?, profile: Any? ->
      PostHogEvent("\$identify", "u1", mapOf("\$set" to mapOf("a" to unhashable), "\$process_person_profile" to (profile ?: false)))
        .apply { this.options = options }
    }
    // With profiles processed and a last hash present, the task stamps the activity time from the
    // clock and tries hashing, which logs one failure.
    DispatchTask(BooleanHolder(true), client, "hash", "\$identify", event(null, true), 4).invoke()
    assertEquals(1234L, client.lastActivityTime)
    assertEquals(listOf("Failed to hash person properties for deduplication: java.lang.IllegalStateException: no text."), logged)

    // The option wins over the property; another event name or an empty last hash skips hashing.
    DispatchTask(BooleanHolder(false), client, "hash", "\$identify", event(mutableMapOf("process_person_profile" to false), true), 4).invoke()
    DispatchTask(BooleanHolder(false), client, "hash", "\$identify", event(null, false), 4).invoke()
    DispatchTask(BooleanHolder(false), client, "hash", "\$screen", event(null, true), 4).invoke()
    DispatchTask(BooleanHolder(false), client, "", "\$identify", event(null, true), 4).invoke()
    // Still one message, so none of the four calls above reached hashing.
    assertEquals(1, logged.size)
  }

  @Test
  fun kind5HandsTheSurveyToTheRenderer() {
    val shown = ArrayList<String>()
    // The renderer receives four arguments; the test uses only the survey and records its name.
    val surveys = SurveysIntegration { survey, _, _, _ -> shown.add(survey.name) }
    DispatchTask(surveys, PostHogDisplaySurvey("s1", "NPS"), SurveyShownCallback {}, DualCallback(null, 12, null), SurveyClosedCallback {}, 5).invoke()
    assertEquals(listOf("NPS"), shown)
  }

  @Test
  fun kind6WritesTheCacheThenNotifies() {
    val cache = CacheWriter()
    val result = UpdateResult()
    var notified: UpdateResult? = null
    val date = Date(5)
    // The observer sits inside a ResultHolder and is called with the same result object after the
    // cache write.
    DispatchTask(cache, date, setOf("k"), result, ResultHolder(ResultObserver { notified = it }), 6).invoke()
    assertEquals(date, cache.updatedAt)
    assertEquals(setOf("k"), cache.keys)
    assertSame(result, cache.result)
    assertSame(result, notified)
  }

  @Test
  fun kind7SyncsUnsyncedAttributesOfEveryUser() {
    // Three users: "cy d" has one unsynced and one synced attribute, u2 has only synced ones, and
    // " " has one unsynced attribute.
    val cache = AttributesCache(mutableMapOf(
      "cy d" to mutableMapOf("\$email" to SubscriberAttribute("a@b.c"), "\$name" to SubscriberAttribute("A", synced = true)),
      "u2" to mutableMapOf("\$email" to SubscriberAttribute("d@e.f", synced = true)),
      " " to mutableMapOf("\$email" to SubscriberAttribute("x"))))
    val syncer = AttributesSyncer(cache, BackendProvider(Backend(client, RequestDispatcher())))
    val results = ArrayList<Pair<Any?, Any?>>()
    var completed = 0
    // Each sync invokes the task for "cy d", then idles the main looper so the posted request and
    // callbacks run before the checks.
    val sync = {
      DispatchTask(syncer, { completed++ }, RequestDelay.NONE, { user: Any?, error: Any? -> results.add(user to error) }, "cy d").invoke()
      ShadowLooper.idleMainLooper()
    }

    status = 500
    // The 500 reply reaches the error callback as an IOException paired with the user id, and
    // onComplete still runs once.
    sync()
    assertEquals("cy d", results[0].first)
    assertTrue(results[0].second is java.io.IOException)
    assertEquals(1, completed)

    status = 200
    sync()
    // Only the unsynced $email of "cy d" is sent; distinct folds together the failed attempt and
    // the successful one, which sent the same body.
    assertEquals(listOf("/subscribers/cy d/attributes {\"attributes\":{\"\$email\":{\"value\":\"a@b.c\"}}}"), requests.distinct())
    assertEquals("cy d" to null, results[1])
    // Success marks the sent attribute as synced in the cache, so the next sync finds nothing to
    // send.
    assertTrue(cache.readAllAttributes().getValue("cy d").getValue("\$email").synced)
    assertEquals(2, completed)

    // Nothing left to sync: no request, and onComplete runs at once.
    sync()
    // Two requests in all, the failed and the successful attempt, and no third result is reported.
    assertEquals(2, requests.size)
    assertEquals(3, completed)
    assertNull(results.getOrNull(2))
  }
}
