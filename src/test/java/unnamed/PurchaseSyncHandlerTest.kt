/*
 * Covers the several PurchaseSyncHandler constructors against a store-backed fake, and each
 * overload does a different job. The jobs are: reporting or fetching and caching purchases;
 * drawing content with an optional mirrored image; dispatching pending sync results; reconciling
 * owned purchases with a cache; describing a price control; and sharing one backend call among
 * requests with the same token. owned records a purchase for user u1, and callbacks append to
 * results so tests compare the whole sequence.
 */
package unnamed

import android.util.Log
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PurchaseSyncHandlerTest {
  /**
   * connectionState 2 lets calls reach the store. The first test later sets it to 0, after which a
   * fetch reports StoreProblemError.
   */
  private val store = StoreClient().apply { connectionState = 2 }
  private val results = ArrayList<Any?>()
  private val callback = { r: Any? -> results.add(r) }

  private fun owned(id: String, ack: Boolean? = true, state: PurchaseState = PurchaseState.PURCHASED) =
      PurchaseRecord(id, state, ack).also { store.recordPurchase("u1", it) }

  @Test
  fun reportsAnErrorSoFarOrFetchesAndKeepsTheResult() {
    val session = PurchaseFetchSession(PurchaseFetcher(store, "u1"))
    val fetched = ArrayList<Any?>()
    val error = PurchaseResult(ErrorCode.StoreProblemError, "earlier")
    // A non-null error goes straight to the callback with no fetch. null fetches the owned
    // purchases, passes the list on and keeps that same list as the session's cache.
    val handler = PurchaseSyncHandler(0, session, callback, { r: Any? -> fetched.add(r) }, false)
    handler.invoke(error)
    assertEquals(listOf(error) to emptyList<Any>(), results to fetched)
    val gold = owned("gold")
    handler.invoke(null)
    assertEquals(listOf(listOf(gold)), fetched)
    assertSame(fetched[0], session.cached)
    store.connectionState = 0
    handler.invoke(null)
    assertEquals(ErrorCode.StoreProblemError, (results[1] as PurchaseResult).code)
  }

  @Test
  fun drawsTheContentThenTheImageWhenAskedMirroredWhenFlagged() {
    val image = RenderShape()
    val paint = RenderPaint()
    for ((ask, mirror) in listOf(false to false, true to false, true to true)) {
      val scope = ContentScope(Offsets.pack(0f, 0f))
      // The content is drawn once in every case. The image follows only when asked, with scaleX -1
      // when mirrored, and the layer's own scaleX is 1 afterwards.
      PurchaseSyncHandler({ ask }, mirror, image, paint).invoke(scope)
      val expected = listOf(Drawn("content", null, 1f, 1f)) + if (ask) listOf(Drawn(image, paint, if (mirror) -1f else 1f, 1f)) else emptyList()
      assertEquals(expected, scope.layer.lock.drawn)
      assertEquals(1f, scope.layer.lock.scaleX)
    }
  }

  @Test
  fun handlesEachPendingPurchaseSyncResult() {
    val client = PurchaseClient(store)
    val gold = owned("gold")
    // Success is posted to the main looper, so info arrives only after the looper idles. Pending,
    // cancelled and error results report the owned purchases without waiting, and an unknown
    // subtype matches no when branch.
    PurchaseSyncHandler(client, "u1", false, callback).invoke(SuccessResult("info"))
    assertTrue(results.isEmpty())
    ShadowLooper.idleMainLooper()
    assertEquals(listOf<Any?>("info"), results)
    for (response in listOf(PendingResult(null), CancelledResult(), ErrorResult(PurchaseResult(ErrorCode.StoreProblemError, "x")))) {
      PurchaseSyncHandler(client, "u1", false, callback).invoke(response)
    }
    assertEquals(listOf("info", listOf(gold), listOf(gold), listOf(gold)), results)
    try {
      PurchaseSyncHandler(client, "u1", false, callback).invoke(object : PurchaseResponse() {})
      throw AssertionError()
    } catch (expected: NoWhenBranchMatchedException) {}
  }

  private fun context(vararg cached: Pair<String, Boolean?>) =
      PurchasesContext(PurchasesCache().apply { putEntries(cached.associate { it.first to CachedPurchaseInfo(it.second) }) }, BillingDataSource(store), PurchaseFlowClient(store))

  @Test
  fun syncsMissingAndChangedPurchasesThenTheRecordsWithPendingIds() {
    val gold = owned("gold:monthly")
    val silver = owned("silver", true)
    val bronze = owned("bronze", true)
    val waiting = owned("waiting", null, PurchaseState.PENDING)
    // The cache holds silver as unacknowledged, bronze and waiting as unknown, and a stale old
    // entry. Paid purchases are reported by full id, so gold appears as gold:monthly. Afterwards
    // the cache holds true for silver, bronze and gold (under gold), waiting stays null and old is
    // gone.
    val ctx = context("silver" to false, "bronze" to null, "waiting" to null, "old" to true)
    val map = linkedMapOf("gold" to gold, "silver" to silver, "bronze" to bronze, "waiting" to waiting)
    PurchaseSyncHandler(ctx, "u1", callback, false).invoke(map)
    assertEquals(listOf(setOf("gold:monthly", "silver", "bronze")), results)
    assertEquals(
        mapOf("silver" to true, "bronze" to true, "waiting" to null, "gold" to true),
        ctx.cache.entries.mapValues { (it.value as CachedPurchaseInfo).acknowledged })

    results.clear()
    // A second run over the updated cache reports the same set.
    PurchaseSyncHandler(ctx, "u1", callback, false).invoke(map)
    assertEquals(listOf(setOf("gold:monthly", "silver", "bronze")), results)

    // A pending purchase is not paid, so its sync fails.
    results.clear()
    val late = owned("late", null, PurchaseState.PENDING)
    // With an empty cache, the pending late purchase makes InvalidReceiptError the only result.
    PurchaseSyncHandler(context(), "u1", callback, false).invoke(mapOf("late" to late, "gold" to gold))
    assertEquals(ErrorCode.InvalidReceiptError, (results.single() as PurchaseResult).code)
  }

  @Test
  fun describesThePriceControl() {
    for (enabled in listOf(false, true)) {
      val slider = SubscriptionContext()
      slider.priceState.floatValue = 4.996f
      var finished = 0
      val changes = ArrayList<Any?>()
      val node = ViewNode()
      // disabled is set to true only when the control is off, and 4.996 is described as 5.0.
      // setProgress stores 2.5, reports it once, counts one finish and returns true.
      PurchaseSyncHandler(enabled, slider, { v: Any? -> changes.add(v) }, { finished++ }).invoke(node)
      assertEquals(if (enabled) null else true, node.properties["disabled"])
      assertEquals("5.0", node.properties["stateDescription"])
      assertEquals(true, (node.properties["setProgress"] as ThrottledAction).invoke(2.5f))
      assertEquals(listOf<Any?>(2.5f) to 1, changes to finished)
      assertEquals(2.5f, slider.priceState.floatValue)
    }
  }

  @Test
  fun shutdownTaskDrawsTheContent() {
    val scope = ContentScope(0L)
    // With argument 3, the task draws the content once and no image.
    ShutdownTask(scope, 3).invoke()
    assertEquals(listOf(Drawn("content", null, 1f, 1f)), scope.layer.lock.drawn)
  }

  @Test
  fun requestsWithTheSameKeyShareOneBackendCallThatAnswersEveryCaller() {
    val paths = ArrayList<String>()
    var status = 200
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
      createContext("/") { paths.add(it.requestURI.rawPath); it.sendResponseHeaders(status, -1); it.close() }
      start()
    }
    val client = HttpClient("http://127.0.0.1:${server.address.port}")
    val controller = SyncController(EventSink(), IdentityManager(AuthConfig(false), "u1", true), Api(store), client)
    var done = 0
    val request = { token: String -> PurchaseSyncHandler(99, controller, token, SyncOptions(), false).invoke { done++ } }
    // The two tok requests share one pending entry, so only two backend calls are queued, and they
    // are made after the looper runs. The space in cy d is percent-encoded, and every caller's
    // completion runs, three in all.
    listOf("tok", "tok", "cy d").forEach { request(it) }
    assertEquals(2, controller.engine.callbacks.size)
    ShadowLooper.idleMainLooper()
    assertEquals(listOf("/subscribers/tok", "/subscribers/cy%20d"), paths)
    assertEquals(3, done)
    assertTrue(controller.engine.callbacks.isEmpty() && ShadowLog.getLogs().none { it.type == Log.ERROR })

    // An HTTP error reaches the caller's error callback, which logs it.
    status = 500
    request("tok")
    ShadowLooper.idleMainLooper()
    server.stop(0)
    // done reaches 4, and the single error log starts with the status and the path
    // /subscribers/tok.
    assertEquals(4, done)
    assertTrue(ShadowLog.getLogs().single { it.type == Log.ERROR }.msg.startsWith("NetworkError: HTTP 500 from /subscribers/tok"))
  }
}
