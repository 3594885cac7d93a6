/*
 * Runs each DispatchRunnable kind code against a real or hand-built target under Robolectric and
 * checks the side effects. These include React Native start-up and reloads, bandwidth and device
 * info refresh, push token registration, legacy analytics queue flushing against a MockWebServer,
 * and lifecycle, screen and sheet updates. Shared globals, namely the feature flag override,
 * FirebaseAppRef.app and the log level, are reset after every test.
 */
package unnamed

import ai.pelravel.otterbay.MainActivity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.FrameLayout
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.ReactMarker
import com.facebook.react.bridge.ReactMarkerConstants
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsProvider
import com.facebook.react.runtime.ReactInstance
import com.facebook.react.runtime.TurboModuleManager
import com.google.android.material.sidesheet.SettlingHelper
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.gson.Gson
import com.swmansion.rnscreens.Screen
import com.swmansion.rnscreens.ScreenFragment
import expo.modules.notifications.notifications.handling.SingleNotificationHandlerTask
import java.io.File
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
  private val app = RuntimeEnvironment.getApplication()

  @After
  fun reset() {
    // Puts back the globals that some tests replace, so later tests do not inherit them.
    ReactNativeFeatureFlagsCxxInterop.override(StableFlags(0))
    FirebaseAppRef.app = null
    LogConfig.level = LogLevel.INFO
  }

  /**
   * Builds a new DispatchRunnable for each call, so the kind code alone picks the body run on the
   * target.
   */
  private fun run(kind: Int, target: Any?) = DispatchRunnable(kind, target).run()

  /**
   * Returns the messages logged under the analytics tag, which show why a job stopped.
   */
  private fun postHogLogs() = ShadowLog.getLogsForTag("PostHog").map { it.msg }

  /**
   * Replaces the active network reported by the shadow ConnectivityManager with one of the given
   * type and connection state.
   */
  private fun setNetwork(type: Int, connected: Boolean) {
    val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val state = if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
    val detailed = if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detailed, type, 0, true, state))
  }

  @Test
  fun mainScreenLoadsTheMainComponentThroughTheAppsReactHost() {
    val tags = ArrayList<String?>()
    // Collects the tag of every CONTENT_APPEARED marker. The listener is removed in finally
    // because ReactMarker holds listeners statically.
    val listener = ReactMarker.MarkerListener { name, tag, _ -> if (name == ReactMarkerConstants.CONTENT_APPEARED) tags.add(tag) }
    ReactMarker.addListener(listener)
    try {
      val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
      val content = activity.findViewById<FrameLayout>(android.R.id.content)
      assertTrue(content.getChildAt(0) is HostRootView)
      assertEquals(listOf<String?>("main"), tags)
    } finally {
      ReactMarker.removeListener(listener)
    }
  }

  @Test
  fun legacyArchitectureLoadsThroughTheBridgeAndReloads() {
    // Overriding with a bare provider puts start-up on the legacy bridge path, which is why kind
    // 14 below yields a LegacyRootDelegate.
    ReactNativeFeatureFlagsCxxInterop.override(object : ReactNativeFeatureFlagsProvider {})
    val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
    val legacyHost = ReactNativeHost(app)
    val delegate = ReactScreenDelegate(activity, "main", null, ReactHost(app), legacyHost)
    // Kind 14 creates the root delegate, starts the legacy instance manager's first creation and
    // attaches a HostRootView as the activity content.
    run(14, delegate)
    val root = delegate.reactDelegate!!
    assertTrue(root is LegacyRootDelegate)
    val manager = legacyHost.getInstanceManager()
    assertTrue(manager.hasStartedInitialCreation)
    assertTrue(activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0) is HostRootView)

    // Kind 15 reloads through the legacy host, which gives its instance manager a second context.
    run(15, root)
    assertEquals("reload makes a second context", 2, manager.contextCount)

    // A bridgeless root has no legacy host: nothing to reload.
    run(15, RootDelegate(activity, ReactHost(app), null))
    // A host whose instance never started its first context refuses to reload.
    val unstarted = LegacyRootDelegate(delegate, activity, ReactNativeHost(app), null)
    // Only fetches the instance manager, without starting its first creation.
    unstarted.nativeHost!!.getInstanceManager()
    assertThrows(AssertionError::class.java) { run(15, unstarted) }
  }

  @Test
  fun eagerModulesAreMadeAndSurfaceRootIsCleared() {
    val made = ArrayList<String>()
    val modules = TurboModuleManager(mapOf("Eager" to { made.add("Eager") }, "Lazy" to { made.add("Lazy") }), listOf("Eager"))
    // Kind 16 builds only the modules listed as eager, so Lazy is never created.
    run(16, ReactInstance(modules))
    assertEquals(listOf("Eager"), made)

    val root = HostRootView(app).apply {
      id = 7
      addView(View(app))
    }
    // Kind 17 removes the root's children and resets its id to View.NO_ID.
    run(17, RootViewCleanup(root))
    assertEquals(0, root.childCount)
    assertEquals(View.NO_ID, root.id)
  }

  @Test
  fun bandwidthMeterFollowsNetworkTypeChange() {
    setNetwork(ConnectivityManager.TYPE_WIFI, true)
    shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setNetworkCountryIso("de")
    val samples = ArrayList<List<Long>>()
    // The meter starts with bitrate 5,000,000 for network type 2 and no reset on network change.
    // Each reported sample is elapsed ms, bytes and bitrate.
    val meter = BandwidthMeter(app, mapOf(2 to 5_000_000L), false) { ms, bytes, bitrate -> samples.add(listOf(ms.toLong(), bytes, bitrate)) }
    meter.sampleBytesTransferred = 300
    meter.totalBytesTransferred = 900
    meter.percentile.samples.add(1)
    val listener = NetworkTypeListener(meter)
    val relay = NetworkTypeRelay(listener, NetworkTypeObserver(app))
    // Kind 0 relays the current network type. The meter takes type 2 for Wi-Fi, upper-cases the
    // telephony country code and picks the initial bitrate for that type.
    run(0, relay)
    assertEquals(2, meter.networkType)
    assertEquals("DE", meter.countryCode)
    assertEquals(5_000_000L, meter.bitrateEstimate)
    // On the change, the pending 300 bytes are reported with 0 ms elapsed and the new estimate.
    // Both byte counters and the percentile samples are then cleared.
    assertEquals(listOf(listOf(0L, 300L, 5_000_000L)), samples)
    assertEquals(0L, meter.sampleBytesTransferred + meter.totalBytesTransferred)
    assertTrue(meter.percentile.samples.isEmpty())

    // Without reset on change, a known type stays once set.
    setNetwork(ConnectivityManager.TYPE_MOBILE, true)
    run(0, relay)
    assertEquals(2, meter.networkType)

    // Going offline records the type only.
    val offline = BandwidthMeter(app, emptyMap(), true) { _, _, _ -> samples.add(emptyList()) }
    setNetwork(ConnectivityManager.TYPE_WIFI, false)
    // Samples still holds only the earlier entry, so this meter's callback never ran.
    run(0, NetworkTypeRelay(NetworkTypeListener(offline), NetworkTypeObserver(app)))
    assertEquals(1, offline.networkType)
    assertNull(offline.countryCode)
    assertEquals(1, samples.size)
  }

  @Test
  fun deviceInfoLoadsInBackgroundAndStarterWaits() {
    val tm = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
    tm.setNetworkOperatorName("Otter Mobile")
    val info = DeviceInfoProvider(app)
    info.refreshScheduled.set(true)
    // Kind 6 loads the carrier name and the static context, then clears refreshScheduled.
    run(6, info)
    assertEquals("Otter Mobile", info.networkCarrier)
    assertTrue(info.staticContext.isInitialized())
    assertFalse(info.refreshScheduled.get())

    tm.setNetworkOperatorName("")
    // An empty operator name is stored as a null carrier.
    run(6, info)
    assertNull(info.networkCarrier)

    var startedAt = 0L
    val before = System.nanoTime()
    // Kind 10 runs the action only after at least 750 ms, and before run returns.
    run(10, DelayedStarter { startedAt = System.nanoTime() })
    assertTrue(TimeUnit.NANOSECONDS.toMillis(startedAt - before) >= 750)
  }

  @Test
  fun pushTokenRegistersOrLogsWhyNot() {
    val config = AndroidAnalyticsConfig("key", "http://127.0.0.1:1", app)
    // Each failed attempt logs one reason and leaves no subscription. The reasons, in order, are a
    // missing messaging class, no app set, and a blank project id.
    run(8, PushTokenJob(PushRegistrar(config, lazyOf(null)).apply { messagingClassName = "no.such.Messaging" }))
    val registrar = PushRegistrar(config, lazyOf(null))
    run(8, PushTokenJob(registrar))
    FirebaseAppRef.app = FirebaseApp(FirebaseOptions(" "))
    run(8, PushTokenJob(registrar))
    assertEquals(
        listOf(
            "Firebase Messaging not found on the classpath, skipping push token registration.",
            "Firebase is not initialized, skipping push token registration: java.lang.IllegalStateException: Default FirebaseApp is not initialized in this process..",
            "Firebase project id is missing, skipping push token registration."),
        postHogLogs())
    assertNull(registrar.subscription)

    FirebaseAppRef.app = FirebaseApp(FirebaseOptions("otter-push"))
    // With a project id, kind 8 subscribes under that id and marks the registrar as registering.
    run(8, PushTokenJob(registrar))
    val pushed = registrar.subscription!!
    assertEquals("otter-push", pushed.appId)
    assertTrue(registrar.registering)

    val byInstallation = PushRegistrar(config, lazyOf(null)).apply { preferInstallationId = true }
    // With preferInstallationId, kind 8 registers a non-empty installation id instead of the push
    // token.
    run(8, PushTokenJob(byInstallation))
    val installationId = byInstallation.subscription!!.token!!
    assertTrue(installationId.isNotEmpty() && installationId != pushed.token)
  }

  /**
   * Builds a legacy event as JSON bytes with a fixed distinct_id. The extra text is spliced in
   * after it and must be valid JSON members.
   */
  private fun legacyEvent(name: String, extra: String) = """{"event":"$name","distinct_id":"u1",$extra}""".toByteArray()

  /**
   * Writes the entries into a fresh queue file at the config's legacy storage path, deleting any
   * old file first. The queue is closed so the flusher can open it.
   */
  private fun legacyQueue(config: AnalyticsConfig, vararg entries: ByteArray): File {
    val file = File(config.legacyStoragePath, "${config.queueName}.tmp")
    file.delete()
    val queue = QueueFileBuilder(file).build()
    entries.forEach(queue::add)
    queue.close()
    return file
  }

  /**
   * Opens the queue only to read its size, then closes it.
   */
  private fun queueSize(file: File) = QueueFileBuilder(file).build().let { q -> q.size.also { q.close() } }

  @Test
  fun legacyQueueIsSentInBatchesSkippingUnreadableEvents() {
    MockWebServer().use { server ->
      server.start(InetAddress.getByName("127.0.0.1"), 0)
      server.enqueue(MockResponse.Builder().code(200).body("{}").build())
      server.enqueue(MockResponse.Builder().code(200).build())
      val config = AndroidAnalyticsConfig("key", server.url("/").toString(), app)
      // With a batch size of 2, the three readable events go out as two requests.
      config.maxBatchSize = 2
      val messageId = UUID.randomUUID()
      // Two of the five entries, the plain text and the JSON null, cannot be read as events, and
      // the flush skips them.
      val file = legacyQueue(
          config,
          legacyEvent("first", """"message_id":"$messageId","${'$'}set":{"plan":"pro"}"""),
          "not json".toByteArray(),
          "null".toByteArray(),
          legacyEvent("second", """"uuid":"${UUID.randomUUID()}","properties":{"${'$'}set":{"plan":"keep"}},"${'$'}set":{"plan":"drop"}"""),
          legacyEvent("third", """"properties":{}"""))
      run(9, LegacyEventFlusher(config, EventsApi(config)))

      val first = Gson().fromJson(server.takeRequest().body!!.utf8(), Map::class.java)
      // Peeks at the second request without waiting, to check the events path.
      assertEquals("/i/v1/analytics/events", server.takeRequest(0, TimeUnit.SECONDS)!!.url.encodedPath)
      assertEquals("key", first["api_key"])
      val batch = first["batch"] as List<*>
      val (e1, e2) = batch.map { it as Map<*, *> }
      // message_id becomes uuid, and the top-level $set moves into properties.
      assertEquals(messageId.toString(), e1["uuid"])
      assertFalse(e1.containsKey("message_id") || e1.containsKey("\$set"))
      assertEquals(mapOf("plan" to "pro"), (e1["properties"] as Map<*, *>)["\$set"])
      // When properties already has a $set, that one is kept and the top-level one is dropped.
      assertEquals(mapOf("plan" to "keep"), (e2["properties"] as Map<*, *>)["\$set"])
      assertEquals(2, server.requestCount)
      // Every entry, sent or skipped, is removed from the queue.
      assertEquals(0, queueSize(file))
    }
  }

  @Test
  fun legacyQueueKeepsRetryableAndRequeuedEvents() {
    MockWebServer().use { server ->
      server.start(InetAddress.getByName("127.0.0.1"), 0)
      val config = AndroidAnalyticsConfig("key", server.url("/").toString(), app)
      val retried = UUID.randomUUID()
      val events = arrayOf(legacyEvent("a", """"uuid":"$retried""""), legacyEvent("b", """"uuid":"${UUID.randomUUID()}""""))
      val flusher = LegacyEventFlusher(config, EventsApi(config))

      // A server error keeps the batch; a client error drops it.
      server.enqueue(MockResponse.Builder().code(503).build())
      var file = legacyQueue(config, *events)
      run(9, flusher)
      assertEquals(2, queueSize(file))
      server.enqueue(MockResponse.Builder().code(400).build())
      run(9, flusher)
      assertEquals(0, queueSize(file))
      // Each of the two failed runs logs the ApiException once.
      assertEquals(2, postHogLogs().count { it.startsWith("Flushing legacy events failed: unnamed.ApiException") })

      // Events the server asks to retry are queued again once, and the flush stops.
      server.enqueue(MockResponse.Builder().code(200).body("""{"retry_uuids":["$retried","$retried"]}""").build())
      file = legacyQueue(config, *events)
      // Listing the uuid twice still leaves a single queued copy, and this run made the third
      // request in total.
      run(9, flusher)
      assertEquals(3, server.requestCount)
      assertEquals(1, queueSize(file))
      assertTrue(postHogLogs().contains("Kept 1 legacy events for retry."))

      // Offline, nothing is sent.
      setNetwork(ConnectivityManager.TYPE_WIFI, false)
      run(9, flusher)
      assertEquals(3, server.requestCount)
      assertTrue(postHogLogs().contains("Network isn't connected."))
    }
  }

  @Test
  fun processLifecycleSendsDelayedPauseThenStop() {
    val events = ArrayList<LifecycleEvent>()
    val registry = LifecycleRegistry().apply { observers.add { events.add(it) } }
    // With pauseSent and stopSent false, kind 12 sends ON_PAUSE then ON_STOP and sets both flags.
    val tracker = AppLifecycleTracker(registry).apply { pauseSent = false; stopSent = false }
    run(12, tracker)
    assertEquals(listOf(LifecycleEvent.ON_PAUSE, LifecycleEvent.ON_STOP), events)
    assertTrue(tracker.pauseSent && tracker.stopSent)

    // Still started: pause only. Still resumed and never paused: nothing.
    events.clear()
    run(12, AppLifecycleTracker(registry).apply { startedCount = 1 })
    assertEquals(listOf(LifecycleEvent.ON_PAUSE), events)
    events.clear()
    run(12, AppLifecycleTracker(registry).apply { resumedCount = 1; pauseSent = false })
    assertTrue(events.isEmpty())
  }

  @Test
  fun screenWillAppearAndComesToFront() {
    val screen = Screen(app)
    val fragment = ScreenFragment(screen)
    val seen = ArrayList<Any>()
    fragment.onEvent = { type, f -> seen.add(type); seen.add(f) }
    fragment.onTransitionProgress = { closing, progress -> seen.add(closing); seen.add(progress) }
    // Kind 20 reports WILL_APPEAR to onEvent and a transition progress of 0 with closing false.
    run(20, fragment)
    assertEquals(listOf(ScreenEventType.WILL_APPEAR, fragment, false, 0f), seen)

    val container = FrameLayout(app).apply {
      addView(screen)
      addView(View(app))
    }
    // Kind 21 moves the screen to the last index among its siblings, in front of the other view. A
    // null target is ignored.
    run(21, fragment)
    assertSame(screen, container.getChildAt(1))
    run(21, null)
  }

  @Test
  fun stateUpdateRunsOnceAndEventQueueIsSaved() {
    val calls = ArrayList<Any>()
    val view = StatefulView(app).apply { stateWrapper = "state" }
    val update = PendingStateUpdate(view) { calls.add(it) }
    // Kind 23 delivers the stateWrapper to the callback once. The second run does nothing, and
    // scheduled ends false.
    run(23, update)
    run(23, update)
    assertEquals(listOf<Any>("state"), calls)
    assertFalse(update.scheduled)
    // Without a state wrapper the callback is dropped unheard.
    val dropped = PendingStateUpdate(StatefulView(app)) { calls.add(it) }
    run(23, dropped)
    assertNull(dropped.callback)
    assertEquals(1, calls.size)

    val prefs = app.getSharedPreferences("typed", Context.MODE_PRIVATE)
    val store = TypedEventStore(prefs, "events", "|").apply { queue.add("a"); queue.add("b") }
    // Kind 24 saves the queue as one string, with the separator after every item.
    run(24, store)
    assertEquals("a|b|", prefs.getString("events", null))
  }

  @Test
  fun sideSheetSettlesStoreConnectsAndNotificationTimesOut() {
    val behavior = SideSheetBehavior<View>().apply {
      viewDragHelper = SettlingHelper(0, 100, 40)
      state = 2
    }
    val settle = SheetSettleTask(behavior).apply { targetState = 3 }
    // Kind 25 marks the task as posted while the drag helper still has to settle. After the main
    // looper idles, the offset is 100, the state is the target 3 and posted is false again.
    run(25, settle)
    assertTrue(settle.posted)
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(100, behavior.viewDragHelper!!.offset)
    assertEquals(3, behavior.state)
    assertFalse(settle.posted)

    LogConfig.level = LogLevel.DEBUG
    val executor = Executors.newSingleThreadExecutor()
    val state = BillingClientState(SimulatedStore(executor))
    val billing = SimulatedStoreBilling(state)
    // Kind 26 starts the billing connection on the executor and logs it. Waiting for termination
    // lets the result be seen before the asserts.
    run(26, billing)
    executor.shutdown()
    executor.awaitTermination(5, TimeUnit.SECONDS)
    assertTrue(billing.connection().connecting)
    assertEquals(true, state.connected)
    assertTrue(ShadowLog.getLogsForTag("[Purchases] - DEBUG").any { it.msg == "SimulatedStoreBillingAbstract: Starting connection" })
    val stopped = BillingClientState(SimulatedStore(executor))
    // This state shares the executor already shut down above, and it stays not connected.
    run(26, SimulatedStoreBilling(stopped))
    assertEquals(false, stopped.connected)

    val finished = ArrayList<String>()
    val task = SingleNotificationHandlerTask("n1") { finished.add(it.notificationId) }
    run(27, task)
    // Running the notification task twice still reports its finish only once.
    run(27, task)
    assertEquals(listOf("n1"), finished)
  }

  @Test
  fun oneCallKindsCallTheirTarget() {
    val calls = ArrayList<Int>()
    // mapOf keeps insertion order, so the calls must match the keys in order. Kind 3 passes false
    // and kind 11 passes true to their callbacks.
    val targets =
        mapOf(
            1 to CallbackBox { calls.add(1) },
            2 to ScheduledAction { calls.add(2) },
            3 to ActiveStateHolder { if (!it) calls.add(3) },
            4 to ChatBox { calls.add(4) },
            7 to BackgroundLoader { calls.add(7) },
            11 to PendingCallback { calls.add(if (it == true) 11 else -11) },
            13 to QueuedCallback { calls.add(13) },
            19 to PagerUpdater { calls.add(19) },
            22 to ReleasableHandle { calls.add(22) },
            28 to RefreshTask { calls.add(28) },
            99 to FallbackTask { calls.add(99) })
    targets.forEach { (kind, target) -> run(kind, target) }
    assertEquals(targets.keys.toList(), calls)

    val host = RefCountedHost(2)
    // Kind 5 lowers the host's reference count by one, from 2 to 1.
    run(5, host)
    assertEquals(1, host.refCount)

    val view = RefreshableView(app)
    val child = View(app)
    view.addView(child)
    view.layout(0, 0, 100, 50)
    // Kind 18 lays the child out again to the parent's width of 100.
    run(18, view)
    assertEquals(100, child.width)
  }
}
