/*
 * Exercises DispatchLambda, whose kind code picks which small body runs on the stored first and
 * second values and the invoke argument. The tests cover purchase results, login gating, purchase
 * sync against an in-memory StoreClient, product queries, props, semantics, drawing, events and
 * caches. Logging is captured by swapping Logs.handler in the constructor, and the handler and
 * LogConfig.level are restored after each test.
 */
package unnamed

import android.graphics.drawable.ColorDrawable
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.EventDispatcher
import com.swmansion.rnscreens.Screen
import com.swmansion.rnscreens.ScreenFragment
import expo.modules.sqlite.OpenDatabaseOptions
import expo.modules.ui.RNHostView
import expo.modules.ui.RangeSliderRange
import expo.modules.ui.ShapeProps
import expo.modules.ui.SyncSwitchProps
import expo.modules.ui.state.ObservableState
import expo.modules.ui.state.WorkletCallback
import java.util.concurrent.CancellationException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DispatchLambdaTest {
  private val logged = ArrayList<String>()
  private val savedHandler = Logs.handler
  private val savedLevel = LogConfig.level

  init {
    Logs.handler =
        object : Logger2 {
          override fun verbose(tag: String, message: String) {}
          override fun debug(tag: String, message: String) { logged.add("$tag $message") }
          override fun info(tag: String, message: String) {}
          override fun warn(tag: String, message: String) {}
          override fun error(message: String, throwable: Throwable?) { logged.add("ERROR $message") }
        }
  }

  @After
  fun restoreLogging() {
    Logs.handler = savedHandler
    LogConfig.level = savedLevel
  }

  /**
   * A shared in-memory store in which connectionState 2 lets calls succeed, while tests set 0 to
   * make them fail as disconnected.
   */
  private val store = StoreClient().apply { connectionState = 2 }

  /**
   * Builds a PurchasesCore whose identity and SyncController share one IdentityManager and the
   * shared store, with observer mode switchable.
   */
  private fun core(user: String = "u1", authEnabled: Boolean = true, observer: Boolean = false): PurchasesCore {
    val identity = IdentityManager(AuthConfig(authEnabled), user, true)
    return PurchasesCore(identity, SyncController(EventSink(), identity, Api(store), null), PurchasesCore.Settings(true, observer))
  }

  private fun run(first: Any?, kind: Int, second: Any?, v: Any?) = DispatchLambda(first, kind, second).invoke(v)

  @Test
  fun forwardsAStoredErrorAndDeliversAPurchaseWithItsVerification() {
    val error = PurchaseResult(ErrorCode.StoreProblemError, "declined")
    var got: Any? = null
    // Kind 0 wraps the stored error in a PendingResult before handing it to the callback.
    run({ r: Any? -> got = r }, 0, error, error)
    assertSame(error, (got as PendingResult).error)
    val record = PurchaseRecord("gold", PurchaseState.PURCHASED, true)
    val data = VerificationData()
    run({ a: Any?, b: Any? -> got = a to b }, 1, record, data)
    assertEquals(record to data, got)
  }

  @Test
  fun answersOnlyAfterTheLoginAndAtOnceOnceLoggedIn() {
    val core = core()
    val answers = ArrayList<Any?>()
    // The first request logs in, leaves an access entry for the user in auth and answers with its
    // own value.
    run({ b: Any? -> answers.add(b) }, 2, core, true)
    assertEquals(listOf(true), answers)
    assertNotNull(core.identity.auth.lookup("RC-access-u1"))
    assertFalse(core.loginStarted)
    // A repeat request before loginStarted is set is held unanswered in pendingCallbacks. After
    // loginStarted is set, the next request is answered at once with false.
    run({ b: Any? -> answers.add(b) }, 2, core, true)
    core.loginStarted = true
    run({ b: Any? -> answers.add(b) }, 2, core, false)
    assertEquals(listOf(true, false), answers)
    assertEquals(1, core.pendingCallbacks.size)
  }

  @Test
  fun previewModeUserAndDisabledAuthAnswerWithoutALogin() {
    // A preview-mode user id and a disabled auth config both answer false and store no access
    // entry, and only the preview-mode case logs.
    for (core in listOf(core("\$RC_PREVIEW_MODE_USER"), core(authEnabled = false))) {
      val answers = ArrayList<Any?>()
      run({ b: Any? -> answers.add(b) }, 2, core, true)
      assertEquals(listOf(false), answers)
      assertNull(core.identity.auth.lookup("RC-access-" + core.identity.appUserId))
    }
    assertTrue(logged.single().contains("UI preview mode"))
  }

  @Test
  fun failsAPurchaseChangesTheUserAndPostsTheTransactionCheck() {
    val core = core()
    val error = PurchaseResult(ErrorCode.StoreProblemError, "declined")
    var failed: Any? = null
    core.purchase = PurchaseAttempt { failed = it }
    core.queue.add("next")
    // Kind 3 fails the stored attempt with the error, clears the attempt and the queue, logs the
    // error and returns Unit.
    assertEquals(Unit, run(core, 3, core.purchase, error))
    assertSame(error, failed)
    assertNull(core.purchase)
    assertTrue(core.queue.isEmpty())
    assertTrue(logged.single().startsWith("ERROR") && logged.single().contains("declined"))

    var seen: Any? = null
    // Kind 4 switches the app user to the argument before calling back, so the callback already
    // sees u2.
    run(core, 4, StringCallback { seen = core.appUserId }, "u2")
    assertEquals("u2", seen)

    core.busy.set(true)
    // Kind 5 clears the busy flag at once but posts the callback to the main looper, so seen
    // changes only after the looper idles.
    run(core, 5, ModeHolder { seen = it }, true)
    assertFalse(core.busy.get())
    ShadowLooper.idleMainLooper()
    assertEquals(true, seen)
  }

  @Test
  fun runsAPurchaseOperationOnceAuthorized() {
    for (core in listOf(core(), core(authEnabled = false))) {
      var ran = false
      // Kind 6 runs the operation once the user is authorized or auth is off, and the failure
      // callback must not fire.
      run(core, 6, SubscriptionState { throw AssertionError() }, { ran = true })
      assertTrue(ran)
    }
    var error: Any? = null
    // For the preview-mode user the operation is not run, and the failure callback gets
    // UnsupportedError.
    run(core("\$RC_PREVIEW_MODE_USER"), 6, SubscriptionState { error = it }, { throw AssertionError() })
    assertEquals(ErrorCode.UnsupportedError, (error as PurchaseResult).code)
  }

  private class Recorder : Listener {
    var result: Any? = null

    override fun onSuccess(result: Any?) {
      this.result = result
    }

    override fun onError(error: PurchaseResult) {
      result = error
    }
  }

  @Test
  fun syncsPurchasesAndAcknowledgesThemOutsideObserverMode() {
    // The store keeps recorded purchases per user for the whole test, so later syncs see these as
    // well.
    store.recordPurchase("u1", PurchaseRecord("gold", PurchaseState.PURCHASED, false))
    store.recordPurchase("u1", PurchaseRecord("later", PurchaseState.PENDING, false))
    val core = core()
    val listener = Recorder()
    LogConfig.level = LogLevel.DEBUG
    // Kind 7 syncs the user's purchases and emits SYNC_PURCHASES_STARTED, and at DEBUG level it
    // writes one log line.
    run(core, 7, listener, true)
    // A pending purchase is not paid, so it is not acknowledged.
    assertEquals(listOf(true, false), (listener.result as List<*>).map { (it as PurchaseRecord).acknowledged })
    assertEquals(listOf<Any>(SyncEvent.SYNC_PURCHASES_STARTED), core.syncController.eventSink.events)
    assertTrue(logged.single().startsWith("[Purchases] - DEBUG"))

    LogConfig.level = LogLevel.INFO
    val observer = core(observer = true)
    store.recordPurchase("u1", PurchaseRecord("silver", PurchaseState.PURCHASED, false))
    // In observer mode the new purchase, third after the two earlier ones, stays unacknowledged,
    // and at INFO level nothing new is logged.
    run(observer, 7, listener, true)
    assertEquals(false, ((listener.result as List<*>)[2] as PurchaseRecord).acknowledged)
    assertEquals(1, logged.size)

    store.connectionState = 0
    run(core, 7, listener, true)
    assertEquals(ErrorCode.StoreProblemError, (listener.result as PurchaseResult).code)
  }

  @Test
  fun queriesProductsOfTheConfiguredTypeAndMergesTheMaps() {
    store.catalogue["monthly"] = "subs"
    store.catalogue["gems"] = "inapp"
    var products: Any? = null
    var error: Any? = null
    val ids = setOf("monthly", "gems")
    for (type in ProductType.values()) {
      // Kind 8 queries only the ids of the configured type: SUBS returns monthly and every other
      // type returns gems.
      run(Billing(BillingConfig(type), { products = it }, { error = it }), 8, ids, PurchaseBuilder(store))
      assertEquals(if (type == ProductType.SUBS) mapOf("monthly" to "subs") else mapOf("gems" to "inapp"), products)
    }
    store.connectionState = 0
    run(Billing(BillingConfig(ProductType.SUBS), { products = it }, { error = it }), 8, ids, PurchaseBuilder(store))
    assertEquals("Query failed: Billing service disconnected", (error as PurchaseResult).message)

    // Kind 9 merges the two maps: the second wins on the shared key b, and the order stays a, b,
    // c.
    run(Billing(BillingConfig(ProductType.SUBS), { products = it }, { error = it }), 9, mapOf("a" to 1, "b" to 2), mapOf("b" to 3, "c" to 4))
    assertEquals(listOf("a" to 1, "b" to 3, "c" to 4), (products as Map<*, *>).toList())
  }

  @Test
  fun updatesHostPropsSlidersAndTheMeasuredSize() {
    val view = RNHostView()
    val props = HostProperties()
    run(HostContext(), 10, view, props)
    assertSame(props, view.props)

    val slider = SliderStateHolder(SliderState())
    var range: Any? = null
    // Kind 11 turns the Range into a RangeSliderRange for the callback and moves the slider's end
    // to 0.75.
    run({ r: Any? -> range = r }, 11, slider, Range(0.25f, 0.75f))
    assertEquals(RangeSliderRange(0.25f, 0.75f), range)
    assertEquals(0.75f, slider.value.end)

    val soc = SubscriptionContext()
    // Kind 23 writes the value into priceState and forwards it to the callback.
    run({ v: Any? -> range = v }, 23, soc, 0.5f)
    assertEquals(0.5f, range)
    assertEquals(0.5f, soc.priceState.floatValue)
    // This three-value form reads a packed size. The upper 32 bits, 0x64, give width 100 and the
    // lower 32 bits, 0xC8, give height 200.
    DispatchLambda(HostContext(), soc, slider).invoke(PackedSize(0x00000064000000C8L))
    assertEquals(100 to 200, soc.width.get() to soc.height.get())
  }

  @Test
  fun buildsSemanticsScrollsPublishesColoursDrawsAndPlaces() {
    val node = ViewNode()
    var taps = 0
    // Kind 17 sets traversal index, content description and click action in that order. The click
    // action reports true and calls the tap once.
    run("Buy", 17, { taps++ }, node)
    assertEquals(true, (node.properties["onClick"] as ActionLambda).invoke())
    assertEquals(listOf("traversalIndex", "contentDescription", "onClick"), node.properties.keys.toList())
    assertEquals(1, taps)

    for ((orientation, reversed) in listOf(Orientation.Horizontal to false, Orientation.Vertical to true)) {
      val target = ScrollTarget()
      // Kind 18 keeps only the orientation's axis and negates it when reversed. Delta (3, 4)
      // becomes (3, 0) horizontally and (0, -4) vertically reversed.
      run(target, 18, ScrollConfig(orientation), ScrollDelta(reversed, Offsets.pack(3f, 4f)))
      assertEquals(if (reversed) 0f to -4f else 3f to 0f, target.x to target.y)
    }

    val holder = StateHolder()
    val old = NodeState()
    val new = NodeState()
    run(holder, 19, old, new)
    assertEquals(StatePair(old, new), holder.state.value)

    val role = ColorRole()
    // Kind 20 builds a ControlSet whose stroke and surface tokens come from the list in order.
    val set = run(role, 20, role, listOf("outline", "surface")) as ControlSet
    assertEquals(listOf("outline", "surface"), listOf(set.stroke.token, set.surface.token))

    val scope = ContentScope(0L)
    val path = ShapePath()
    // Kind 21 parses the hex colour: #FF0000 gets full alpha, 0xFFFF0000, in the upper 32 bits,
    // while text that is not a colour draws with UNSPECIFIED.
    run(path, 21, ShapeProps("#FF0000"), scope)
    run(path, 21, ShapeProps("no colour"), scope)
    assertEquals(listOf(0xFFFF0000L shl 32, ColorTokens.UNSPECIFIED), scope.layer.lock.drawn.map { it.paint })

    val placer = Placer()
    val item = PlaceableItem()
    run(item, 22, ItemSpec("layer"), placer)
    assertEquals(listOf(item, 0, 0, "layer"), placer.placed.single())
  }

  @Test
  fun switchTakesTheValueBeforeItsSyncCallback() {
    val state = ObservableState(false)
    var synced: Any? = null
    // Kind 28 writes the new value before the sync callback runs, so the callback reads true. A
    // null callback still updates the state.
    run(state, 28, SyncSwitchProps(WorkletCallback { synced = state.value }), true)
    assertEquals(true, synced)
    run(state, 28, SyncSwitchProps(null), false)
    assertEquals(false, state.value)
  }

  @Test
  fun screensToolbarIconsAndHeaderEvents() {
    val top = ScreenFragment(Screen(RuntimeEnvironment.getApplication(), ScreenActivityState.ON_TOP))
    val gone = ScreenFragment(Screen(RuntimeEnvironment.getApplication(), ScreenActivityState.INACTIVE))
    val holder = ViewHolder(top)
    val state = ViewState(listOf(gone))
    // Kind 16 gives false for the holder's own fragment and true for the inactive fragment and for
    // one with no activity state.
    assertEquals(listOf(false, true, true), listOf(top, gone, ScreenFragment(Screen(RuntimeEnvironment.getApplication(), null))).map { run(holder, 16, state, it) })

    val toolbar = ToolbarView(ToolbarMenu(listOf(ToolbarItem("save", null))))
    val icon = ColorDrawable()
    // Kind 25 with a loaded icon puts it on the matching item and shows the menu.
    run(toolbar, 25, "save", IconLoaded(icon))
    assertSame(icon, toolbar.shown!!.items.single().icon)
    toolbar.shown = null
    run(toolbar, 25, "save", IconCached)
    assertNull(toolbar.shown)
    // While updating, with no icon in the map, a cached result sets no icon and shows nothing.
    toolbar.updating = true
    toolbar.icons = emptyMap<Any, Any>()
    run(toolbar, 25, "save", IconCached)
    assertNull(toolbar.toolbarMenu.items.single().icon)
    assertNull(toolbar.shown)

    val events = ArrayList<Event>()
    val dispatcher = object : EventDispatcher { override fun dispatchEvent(event: Event) { events.add(event) } }
    val context = ThemedReactContext(RuntimeEnvironment.getApplication(), 7)
    // Kind 99 dispatches a ScreenEvent carrying the context's surface id, the emitter's view tag,
    // the source's event name and the header id.
    run(EventSource("topHeaderBack"), 99, "h1", HeaderView(EventEmitter(dispatcher, context, 42)))
    val event = events.single() as ScreenEvent
    assertEquals(listOf<Any>(7, 42, "topHeaderBack", "h1"), listOf(event.surfaceId, event.viewTag, event.getEventName(), event.id))
  }

  @Test
  fun sendsNamedEventsAndFinishesPendingCalls() {
    val bridge = EventBridge()
    run(bridge, 26, "onChange", mapOf("v" to 1))
    assertEquals("onChange" to mapOf("v" to 1), bridge.sent.single())
    bridge.counter.setCount(2)
    var pendingDuringCall = 0
    // Kind 27 calls back while the counter is still 2 and only then decrements it to 1.
    run({ _: Any? -> pendingDuringCall = bridge.counter.count }, 27, bridge, emptyMap<Any, Any>())
    assertEquals(2 to 1, pendingDuringCall to bridge.counter.count)

    // Eight threads each finish 2000 calls against a count of 16000. Reaching 0 shows that every
    // decrement is applied atomically.
    bridge.counter.setCount(8 * 2000)
    val finished = DispatchLambda({ _: Any? -> }, 27, bridge)
    (1..8).map { Thread { repeat(2000) { finished.invoke(emptyMap<Any, Any>()) } }.apply { start() } }.forEach { it.join() }
    assertEquals("no finished call is lost between threads", 0, bridge.counter.count)
  }

  @Test
  fun fansOutShutsDownScopesAndStoresValues() {
    val observer = Observer()
    // Kind 12 stores the value and tolerates a null callback. With a callback, it sees the new
    // value already stored.
    run(observer, 12, null, "v")
    var heard: Any? = null
    run(observer, 12, Callback { heard = observer.value }, "w")
    assertEquals("w", heard)

    val cause = IllegalStateException("boom")
    for (late in listOf(RuntimeException("late"), CancellationException())) {
      val scope = Scope()
      // Kind 13 records the first cause as the failure and moves the scope to ShutDown. A later
      // exception is suppressed onto the cause, except a CancellationException.
      run(scope, 13, cause, late)
      assertSame(cause, scope.failure)
      assertSame(ShutdownReason.ShutDown, scope.state.get())
    }
    assertEquals(listOf("late"), cause.suppressed.map { it.message })

    val key = Key()
    val cache = Cache { heard = it[key] }
    // Kind 14 puts the value under the key before the callback reads the cache.
    run(cache, 14, key, 2.5)
    assertEquals(2.5, heard)
  }

  @Test
  fun matchesACachedDatabaseByNameAndOptions() {
    val plain = OpenDatabaseOptions(false)
    val db = NamedObject("app.db", OpenDatabaseOptions(false))
    assertEquals(true, run("app.db", 15, plain, db))
    assertEquals(false, run("other.db", 15, plain, db))
    // With the options flag set, even an equal name and equal options do not match.
    assertEquals(false, run("app.db", 15, OpenDatabaseOptions(true), NamedObject("app.db", OpenDatabaseOptions(true))))
  }
}
