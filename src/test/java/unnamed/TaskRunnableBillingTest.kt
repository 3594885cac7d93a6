/*
 * Robolectric tests that run TaskRunnable kinds 2 and 3 against one BillingConnection. They
 * capture logs and diagnostics events, and they drive scheduled follow-ups and reconnects with the
 * main looper's virtual clock. The connection's clock is pinned at 12000 ms, so durations and
 * reconnect times come out as fixed numbers. Pending requests are pairs of a failure callback and
 * a request type, held in conn.pendingRequests. Kind 2 acts only on a request that is still in
 * that queue; kind 3 acts only when its first argument is null or the connection's own client.
 */
package unnamed

import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Kinds 2 and 3: the billing connection's request timeout and setup result. */
@RunWith(RobolectricTestRunner::class)
class TaskRunnableBillingTest {
  /**
   * Each entry is prefixed with its level letter so that tests can check the level as well as the
   * text.
   */
  private val logged = ArrayList<String>()
  /**
   * Collects what queued request callbacks receive; a null entry means the request was run rather
   * than failed.
   */
  private val failures = ArrayList<PurchaseResult?>()
  private val client = StoreClient()
  private val diagnostics = DiagnosticsReporter(DeviceInfo("40.1", null))
  /**
   * Pinning the clock makes derived values exact, for example a duration of 12000 − 8000 = 4000
   * ms.
   */
  private val conn = BillingConnection(client, diagnostics).apply { clock = { 12000L } }

  @Before
  fun captureLogs() {
    // Logs.handler is global, so this replaces it for each test; verbose output is dropped.
    Logs.handler = object : Logger2 {
      override fun verbose(tag: String, message: String) {}
      override fun debug(tag: String, message: String) { logged += "D $message" }
      override fun info(tag: String, message: String) { logged += "I $message" }
      override fun warn(tag: String, message: String) { logged += "W $message" }
      override fun error(message: String, throwable: Throwable?) { logged += "E $message" }
    }
  }

  @After
  fun restoreLogs() {
    // Restores the default handler so that the capturing logger does not leak into other tests.
    Logs.handler = DefaultLogHandler()
  }

  /**
   * Builds a request as its callers do and also enqueues it, returning the same pair so that kind
   * 2 can match it by identity.
   */
  private fun queue(type: String) = Pair<(PurchaseResult?) -> Unit, String>({ failures += it }, type).also { conn.pendingRequests += it }

  /**
   * Kind 3 with a null first argument and this connection, fed a response code and a debug
   * message.
   */
  private fun setup(code: Int, message: String = "") = TaskRunnable(null, conn, BillingResponse(code, message), 3).run()

  @Test
  fun timedOutRequestFailsReportsAndSchedulesTheFollowUp() {
    val request = queue("purchase")
    // Client state 1 is reported below as "connecting".
    client.connectionState = 1
    conn.connectedAt = 8000L
    // The request is still queued, so the timeout fires: the request fails with StoreProblemError,
    // is dequeued, logs a warning and reports an event.
    TaskRunnable(conn, request, "purchase", 2).run()
    assertEquals(ErrorCode.StoreProblemError, failures.single()!!.code)
    assertTrue(conn.pendingRequests.isEmpty())
    assertTrue(logged.single().startsWith("W "))
    val (event, props) = diagnostics.events.single()
    assertEquals(DiagnosticsEvent.GOOGLE_BILLING_PENDING_REQUEST_TIMED_OUT, event)
    // pending_request_count is 0 because the timed-out request has already been removed when the
    // event is built; the duration is 12000 − 8000.
    assertEquals(mapOf("pending_request_count" to 0, "request_type" to "purchase", "billing_client_state" to "connecting",
      "connection_duration_millis" to 4000L, "reconnection_scheduled" to false), props)
    // The follow-up, 6000 ms later, restarts the attempt that is still connecting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000))
    // The restarted attempt bumps the connection generation from 0 to 1.
    assertEquals(1L, conn.connectionGeneration.get())
    assertEquals(false, conn.stateHolder.value)
  }

  @Test
  fun answeredRequestDoesNotTimeOut() {
    // This request was never queued, so kind 2 treats it as answered and does nothing.
    TaskRunnable(conn, Pair<(PurchaseResult?) -> Unit, String>({ failures += it }, "x"), "x", 2).run()
    assertTrue(failures.isEmpty() && logged.isEmpty() && diagnostics.events.isEmpty())
  }

  @Test
  fun unavailableBillingFailsQueuedRequestsAndTracksOnce() {
    queue("a")
    // Code 3 fails every queued request with StoreProblemError and reports the setup event.
    setup(3, "Billing service unavailable on device.")
    // A second code 3 finds the queue empty, and the single event below shows it is not reported
    // again.
    setup(3, "Google Play In-app Billing API version is less than 3")
    assertEquals(ErrorCode.StoreProblemError, failures.single()!!.code)
    assertEquals(DiagnosticsEvent.GOOGLE_BILLING_SETUP_RESULT, diagnostics.events.single().first)
    // The second unavailable message is logged together with the account hint.
    assertTrue(logged[1].contains("Make sure there's an account configured in Play Store."))
    // Code -2 logs its own not-available text.
    setup(-2)
    assertTrue(logged[2].contains("Billing is not available in this device."))
  }

  @Test
  fun connectedRunsQueuedRequestsAndReportsUnsupportedProductDetails() {
    queue("a")
    // Client state 2 lets queued requests run on setup success.
    client.connectionState = 2
    // A success resets any grown reconnect delay back to 1000 ms.
    conn.reconnectDelay = 8000L
    val orchestrator = StoreOrchestrator(EntitlementStore(ReadyGate(false)))
    conn.orchestrator = Holder(orchestrator)
    setup(0)
    // The queued request ran, so its callback got null rather than a failure.
    assertEquals(listOf(null), failures)
    // Billing readiness follows the ready gate, which is still closed here.
    assertEquals(false, orchestrator.billingReady)
    assertEquals(1000L, conn.reconnectDelay)
    val (event, props) = diagnostics.events.single()
    assertEquals(DiagnosticsEvent.PRODUCT_DETAILS_NOT_SUPPORTED, event)
    // The first three properties are the device's version string, an empty string for the missing
    // second DeviceInfo value, and -2.
    assertEquals(listOf("40.1", "", -2), props.values.take(3))
    orchestrator.entitlementStore.readyGate.ready = true
    // With the gate open, the next success marks billing as ready.
    setup(0)
    assertEquals(true, orchestrator.billingReady)
  }

  @Test
  fun otherCodesOnlyLogOrAreIgnored() {
    queue("a")
    // Code 7 only logs the generic message, with the debug text and the code.
    setup(7, "owned")
    assertTrue(logged.single().contains("Billing Service Setup finished with error code: DebugMessage: owned. ErrorCode: 7."))
    // Code 5 leaves no log line.
    setup(5)
    // A result from a client other than the connection's is ignored, even for code 3 with a
    // request queued.
    TaskRunnable(StoreClient(), conn, BillingResponse(3, ""), 3).run()
    assertEquals(1, logged.size)
    // No path here failed the queued request or scheduled a reconnect.
    assertTrue(failures.isEmpty() && !conn.reconnectScheduled)
  }

  @Test
  fun transientFailureBacksOffOnceAndReconnects() {
    // Code -1 schedules a reconnect at 12000 + 1000 = 13000 ms and doubles the delay to 2000 ms.
    setup(-1)
    assertTrue(conn.reconnectScheduled)
    assertEquals(13000L, conn.reconnectAt)
    assertEquals(2000L, conn.reconnectDelay)
    // While a reconnect is pending, code 6 only logs that one is already scheduled and leaves the
    // delay alone.
    setup(6)
    assertEquals(2000L, conn.reconnectDelay)
    assertTrue(logged[3].contains("already scheduled"))
    queue("a")
    // One second of virtual time reaches the scheduled reconnect.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
    // The store stand-in answers that billing is unavailable, which fails the queue.
    assertFalse(conn.reconnectScheduled)
    // Running the reconnect clears both the flag and the due time.
    assertNull(conn.reconnectAt)
    assertEquals(1, failures.size)
    conn.reconnectDelay = 600000L
    setup(12)
    // Backoff is capped: doubling 600000 would give 1200000, but the delay stops at 900000 ms.
    assertEquals(900000L, conn.reconnectDelay)
  }
}
