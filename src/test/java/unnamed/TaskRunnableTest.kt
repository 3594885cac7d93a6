/*
 * Robolectric tests for the non-billing kinds of TaskRunnable. Most of them go through run, which
 * passes three arguments and the kind last; kinds 6 and 14 use four-argument constructors. Each
 * test builds real or test doubles of the collaborators, runs the task once and then checks side
 * effects on those objects. Tests whose work is posted to the main thread idle the main looper
 * before asserting. The analytics-related kinds (22, 23 and 24–27) share config, whose logger
 * writes into lines, and the temporary folder supplies their files.
 */
package unnamed

import ai.pelravel.otterbay.callaudio.CallAudioEngine
import ai.pelravel.otterbay.callaudio.CallAudioException
import ai.pelravel.otterbay.callaudio.CallAudioModule
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Pair as APair
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import com.facebook.react.bridge.Promise
import com.posthog.PostHogEvent
import com.posthogreactnativeplugin.PosthogReactNativePluginModule
import com.swmansion.reanimated.pseudoSelectors.PseudoSelectorManager
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.HostPromise
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** TaskRunnable's kinds other than billing, each built as its callers build it and run. */
@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
  /**
   * Gives each test its own directory for dump files, the push subscription file and the replay
   * buffer.
   */
  @get:Rule val tmp = TemporaryFolder()
  private val lines = ArrayList<String>()
  /**
   * Every message sent to the analytics logger lands in lines, so tests can count and match them.
   */
  private val config = AnalyticsConfig().apply { logger = AnalyticsLogger { lines += it } }
  private val context = RuntimeEnvironment.getApplication()

  /**
   * Mirrors the TaskRunnable constructor, whose integer kind comes after the three arguments.
   */
  private fun run(kind: Int, a: Any?, b: Any?, c: Any?) = TaskRunnable(a, b, c, kind).run()

  @Test
  fun kind0ClosesTheSessionWhenNoToolbarAppears() {
    val session = ActionModeSession()
    // Only the ActionModeDelegate part is new; all Callback methods go to the stub.
    val delegate = object : ActionModeDelegate, android.view.ActionMode.Callback by ActionModeCallbackStub {}
    // A view outside any window cannot show a floating toolbar, so kind 0 closes the session.
    run(0, ActionModeHost(View(context)), delegate, session)
    assertTrue(session.closed)
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val host = ActionModeHost(View(activity).also { activity.setContentView(it) })
    val shown = ActionModeSession()
    // In a set-up activity the floating action mode starts and the session stays open.
    run(0, host, delegate, shown)
    assertEquals(android.view.ActionMode.TYPE_FLOATING, host.actionMode!!.type)
    assertFalse(shown.closed)
  }

  @Test
  fun kind1ReleasesTheTrackAndReportsIt() {
    // 16 kHz mono 16-bit audio is 32000 bytes per second, so the 3200-byte buffer holds 100 ms.
    val track = AudioTrack.Builder().setAudioFormat(AudioFormat.Builder().setSampleRate(16000).setEncoding(AudioFormat.ENCODING_PCM_16BIT)
      .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build()).setBufferSizeInBytes(3200).build()
    val pool = Executors.newSingleThreadExecutor()
    // The release executor and the pending count are static state that kind 1 updates.
    AudioTrackReleaser.releaseExecutor = pool
    // With one release pending, finishing it brings the count to zero, which shuts the executor
    // down and clears it.
    AudioTrackReleaser.pendingReleaseCount = 1
    var released = false
    // The listener is called through the main-looper handler, so the looper must be idled before
    // checking it.
    run(1, track, Handler(Looper.getMainLooper()), ReleaseListener { released = true })
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(released && pool.isShutdown)
    assertEquals(AudioTrack.STATE_UNINITIALIZED, track.state)
    assertNull(AudioTrackReleaser.releaseExecutor)
  }

  @Test
  fun kind4CleansUpEvenWhenTheRequestFails() {
    val tracker = RequestTracker()
    // This request throws as soon as it is executed.
    val task = RequestTask { error("refused") }
    val handle = ResponseHandle()
    // The failure is swallowed here because the test only checks the cleanup that happens anyway.
    runCatching { run(4, RequestExecutor(tracker), task, handle) }
    assertTrue(handle.closed && tracker.active.isEmpty())
  }

  @Test
  fun kind5SettlesTheQueuedCallAudioCall() {
    val module = CallAudioModule().apply { appContext = AppContext(context, null) { _, _ -> } }
    val resolved = HostPromise()
    // Kind 5 runs the queued call against the module's engine and resolves the promise with what
    // it returns.
    run(5, resolved, { _: CallAudioEngine -> "open" }, module)
    assertEquals("open", resolved.await().value)
    val rejected = HostPromise()
    // A CallAudioException rejects the promise with its own code.
    run(5, rejected, { _: CallAudioEngine -> throw CallAudioException("E_BUSY", "in a call") }, module)
    assertEquals("E_BUSY", rejected.await().code)
  }

  @Test
  fun kind6PersistsDecoratedEventsAndSkipsUnknownBackends() {
    // Only the "cct" backend is registered, and it adds its map to each event's metadata.
    val scheduler = EventScheduler(mapOf("cct" to DecoratingBackend(mapOf("backend" to "cct"))))
    val outcomes = ArrayList<Exception?>()
    TaskRunnable(scheduler, EventContext("cct"), ScheduleCallback { outcomes.add(it) }, EventRecord("e1", mapOf("k" to "v"))).run()
    TaskRunnable(scheduler, EventContext("gone"), ScheduleCallback { outcomes.add(it) }, EventRecord("e2", emptyMap())).run()
    // The stored event keeps its own metadata with the backend's entries merged in.
    assertEquals(mapOf("k" to "v", "backend" to "cct"), scheduler.store.single().second.metadata)
    assertNull(outcomes[0])
    // An unknown backend reaches the callback as an IllegalArgumentException instead of being
    // thrown.
    assertEquals("Transport backend 'gone' is not registered", (outcomes[1] as IllegalArgumentException).message)
    // A backend whose decorate throws passes that exception to the callback.
    val failing = EventScheduler(mapOf("full" to object : DecoratingBackend(emptyMap()) { override fun decorate(record: EventRecord) = error("store full") }))
    TaskRunnable(failing, EventContext("full"), ScheduleCallback { outcomes.add(it) }, EventRecord("e3", emptyMap())).run()
    assertEquals("store full", outcomes[2]?.message)
  }

  @Test
  fun kind7EndsTheTransitionAndCompletesTheEffect() {
    val parent = FrameLayout(context)
    val child = View(context).also(parent::addView)
    // Marking the child as transitioning keeps it pending until kind 7 ends the transition.
    parent.startViewTransition(child)
    val controller = EffectController()
    // The effect must be in the controller's running list for kind 7 to finish it.
    val info = AnimationInfo(AnimationEffect(controller)).also { controller.running += it }
    run(7, parent, child, info)
    assertTrue(controller.finished)
  }

  @Test
  fun kind8ShowsTheAlertAndReportsTheClick() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val got = ArrayList<Any?>()
    // The dialog reads its title and positive button text from these bundle keys.
    val args = Bundle().apply { putString("title", "Hang up?"); putString("buttonPositive", "Yes") }
    run(8, DialogHelper(activity), args, com.facebook.react.bridge.Callback { got.addAll(it) })
    val dialog = ShadowAlertDialog.getLatestAlertDialog()
    assertEquals("Hang up?", shadowOf(dialog).title)
    // The click result is posted to the main thread, hence the idle before the check.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    // The callback gets the event name and the id of the clicked button.
    assertEquals(listOf("buttonClicked", AlertDialog.BUTTON_POSITIVE), got)
  }

  @Test
  fun kinds9To19ForwardMediaEventsWithWindowAndPeriod() {
    // An empty timeline is enough, because these kinds forward events without looking anything up.
    val forwarder = EventForwarder { Timeline(emptyList(), 0) }
    val period = PeriodId()
    val data = MediaData()
    val error = Exception("load")
    // Kinds 9 and 10 take the window index and period from a listener entry and forward an error
    // and data.
    run(9, ListenerEntry(2, period), forwarder, error)
    run(10, ListenerEntry(2, period), forwarder, data)
    val handle = DispatcherHandle(EventSinkOwner(forwarder))
    // Kinds 18 and 19 take the same pair from a platform Pair via the dispatcher handle.
    run(18, handle, APair(3, period), data)
    run(19, handle, APair(3, period), error)
    // Each forwarded event is recorded as window, period and payload, in the order the tasks ran.
    assertEquals(listOf(Triple(2, period, error), Triple(2, period, data), Triple(3, period, data), Triple(3, period, error)), forwarder.events)
  }

  @Test
  fun kind11FailsWithoutAFontProvider() {
    // A single-thread pool that kind 11 must shut down once loading fails.
    val pool = ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue())
    val failed = AtomicReference<Throwable>()
    run(11, FontLoaderConfig(context), object : LoadCallback() {
      override fun onLoaded(metadata: ByteArray) {}
      override fun onFailed(error: Throwable?) { failed.set(error) }
    }, pool)
    // Robolectric provides no font provider, so loading fails with this message.
    assertEquals("EmojiCompat font provider not available on this device.", failed.get().message)
    assertTrue(pool.isShutdown)
  }

  @Test
  fun kind12CompletesTheTaskEvenWhenHandlingFails() {
    val done = PurchaseListener()
    val handled = ArrayList<String?>()
    // The handler sees the intent's action, and the listener is completed afterwards.
    run(12, object : IntentHandler() { override fun handleIntent(intent: Intent) { handled += intent.action } }, Intent("push"), done)
    assertTrue(done.completed && handled == listOf("push"))
    val failing = PurchaseListener()
    // A throwing handler still propagates its exception out of run.
    assertTrue(runCatching { run(12, object : IntentHandler() { override fun handleIntent(intent: Intent) = error("bad") }, Intent(), failing) }.isFailure)
    // The listener is completed even on that failure path.
    assertTrue(failing.completed)
  }

  @Test
  fun kind13CapturesWhatTheRunnableThrows() {
    val thrown = AtomicReference<Throwable>()
    val latch = CountDownLatch(1)
    // An OutOfMemoryError is an Error, not an Exception, yet kind 13 still stores it and counts
    // the latch down.
    run(13, Runnable { throw OutOfMemoryError("x") }, thrown, latch)
    assertEquals("x", thrown.get().message)
    assertEquals(0L, latch.count)
  }

  @Test
  fun kind14SendsOnlyAllowedCommands() {
    // Only the "like" command is in the allowed set.
    val conn = SessionConnection(CommandSet(CustomCommand("like", Bundle.EMPTY)))
    TaskRunnable(ControllerHandle(), SessionClient(conn), "like", Bundle()).run()
    // "skip" is not allowed, so nothing is sent for it.
    TaskRunnable(ControllerHandle(), SessionClient(conn), "skip", Bundle()).run()
    assertEquals(listOf("like"), conn.sent.map { it.first.action })
    conn.connected = false
    // Disconnected: only a predefined action gets through, and it settles at once with -100.
    TaskRunnable(ControllerHandle(), SessionClient(conn), "androidx.media3.session.ACTION", Bundle()).run()
    assertEquals(1, conn.sent.size)
    assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("MediaController").single().msg.endsWith("-100"))
  }

  @Test
  fun kind15UpdatesThePeriodQueue() {
    val (p0, p1) = PeriodId() to PeriodId()
    // A timeline over both periods, built with 1 as its second argument.
    val timeline = Timeline(listOf(p0, p1), 1)
    val forwarder = EventForwarder { timeline }
    // Kind 15 loads the playlist into the tracker with p1 as the current period.
    run(15, PlayerComponent(forwarder), PlaylistSource(listOf(p0, p1)), p1)
    val tracker = forwarder.periodTracker
    assertEquals(listOf(p0, p1), tracker.queue)
    // The first period in the queue is the playing one, and p1 is the current one.
    assertSame(p0, tracker.playingPeriod)
    assertSame(p1, tracker.currentPeriod)
    assertSame(timeline, tracker.timeline)
    // After an update with an empty playlist, the reading period is p1.
    run(15, PlayerComponent(forwarder), PlaylistSource(emptyList()), p0)
    assertSame(p1, tracker.readingPeriod)
  }

  @Test
  fun kinds16And17DispatchKeysAndPostToLiveControllers() {
    val session = SessionImpl()
    // The controller posts its work to the main looper.
    val controller = SessionController(session, Handler(Looper.getMainLooper()))
    val task = KeyDispatchTask(controller)
    // A play/pause key starts playback on the session.
    run(16, task, KeyPress(ClientInfo(), KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
    assertTrue(session.playing)
    run(16, task, KeyPress(ClientInfo(), KeyEvent.KEYCODE_MEDIA_PAUSE), KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE))
    assertFalse(session.playing)
    // Dispatching a key clears the stored pending press.
    assertNull(task.pendingPress)
    var ran = 0
    run(17, controller, null, PendingTask { ran++ })
    controller.released = true
    // Once the controller is released, kind 17 drops the task, so the counter shows only the first
    // run.
    run(17, controller, null, PendingTask { ran++ })
    assertEquals(1, ran)
  }

  @Test
  fun kind20DeliversNamesToEntries() {
    // The map already holds "b", which shows how an existing key is updated.
    val map = LinkedHashMap<Any?, Any?>(mapOf("b" to listOf("old")))
    val regs = listOf(Registration(Descriptor("a"), listOf(1)), Registration(Descriptor("b"), listOf(2, 3)))
    var done = false
    // The success lambda sets done, and the error lambda rethrows any failure so that it fails the
    // test.
    run(20, map, regs, ResultCallback({ done = true }, { throw it as Throwable }))
    assertTrue(done)
    // An existing key keeps its place in the LinkedHashMap with its values replaced; new names are
    // appended, and every value becomes a string.
    assertEquals(listOf("b" to listOf("2", "3"), "a" to listOf("1")), map.toList())
  }

  @Test
  fun kind21RemovesAllButTheKeptDownloadAndRefreshesOnce() {
    // The index starts with three downloads, keyed by id.
    val index = DownloadIndex().apply { listOf("a", "b", "c").forEach { items[it] = DownloadItem(it) } }
    var refreshes = 0
    // Keeping "b" removes the other two, yet the refresh listener fires only once.
    run(21, DownloadIndexHolder(index), DownloadCoordinator(DownloadsManager(index), DownloadNotifier(RefreshListener { refreshes++ })), DownloadItem("b"))
    assertEquals(setOf("b"), index.items.keys)
    assertEquals(1, refreshes)
  }

  @Test
  fun kind22ScansOnlyAfterTheOptIn() {
    val dir = tmp.newFolder()
    // old.dmp is back-dated to 1000 ms, while new.dmp keeps the real current time.
    File(dir, "old.dmp").apply { writeText("x"); setLastModified(1000) }
    File(dir, "new.dmp").writeText("y")
    config.timeSource = TimeSource { 10000 }
    // This lambda supplies a cutoff of 5000 ms, and the config's time source is pinned at 10000
    // ms.
    val scanner = NativeCrashScanner(config, context) { 5000L }
    // With no opt-in future, kind 22 does not scan.
    run(22, scanner, null, ScanTarget(dir))
    // A failed opt-in future is logged, wrapped in ExecutionException by the wait, and no scan
    // follows.
    run(22, scanner, CompletableFuture.failedFuture<Any>(IllegalStateException("no")), ScanTarget(dir))
    assertTrue(scanner.found.isEmpty())
    run(22, scanner, CompletableFuture.completedFuture(true), ScanTarget(dir))
    // Only the file modified at 1000 ms is reported.
    assertEquals(listOf("old.dmp"), scanner.found.map { it.name })
    assertEquals(4, lines.size)
    assertTrue(lines[1].startsWith("Waiting for the opt-in to be recorded failed: java.util.concurrent.ExecutionException"))
  }

  @Test
  fun kind23ReRegistersAnUnblockedSubscription() {
    val file = File(tmp.root, "push/sub.json")
    // The subscription starts in a failed state with four retries recorded.
    val registrar = PushRegistrar(config, lazyOf(file)).apply {
      subscription = PushSubscription("app1", "quota", "tok"); retryCount = 4; registrationFailed = true
    }
    var done = 0
    // The set does not name app1, so nothing changes, although the callback still runs.
    run(23, registrar, setOf("app2"), CompletionCallback { done++ })
    assertEquals(4, registrar.retryCount)
    run(23, registrar, setOf("app1"), CompletionCallback { done++ })
    // Re-registering clears the middle field, and the result is written to the file, as a fresh
    // registrar reading it shows.
    assertEquals(PushSubscription("app1", null, "tok"), registrar.subscription)
    assertEquals(PushSubscription("app1", null, "tok"), PushRegistrar(config, lazyOf(file)).loadSubscription())
    // The retry state is reset, a new registration is in progress, and both runs called the
    // completion callback.
    assertTrue(registrar.retryCount == 0 && !registrar.registrationFailed && registrar.registering && done == 2)
  }

  @Test
  fun kind24DecidesWhetherReplayRecords() {
    val rec = SessionRecorder(config)
    // An empty second set with the session in the third set turns recording on.
    run(24, rec, RecordingSettings(true, emptySet(), setOf("s1")), "s1")
    assertTrue(rec.recording)
    // A non-empty second set that does not name the session turns recording off.
    run(24, rec, RecordingSettings(true, setOf("other"), setOf("s1")), "s1")
    assertFalse(rec.recording)
    run(24, rec, RecordingSettings(true, setOf("s1"), setOf("s1")), "s1")
    // With null settings recording stays off.
    run(24, rec, null, "s1")
    assertFalse(rec.recording)
  }

  @Test
  fun kinds25And26CaptureTheViewAndDetachItsListeners() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val view = View(activity).also { activity.setContentView(it) }
    val request = CaptureRequest()
    // Kind 25 takes a snapshot of a view attached to an activity window.
    run(25, SessionRecorder(config), view, request)
    assertTrue(request.snapshot != null)
    var calls = 0
    val listeners = ViewListeners({ calls++ }, LayoutListener { calls++ })
    view.viewTreeObserver.apply { addOnDrawListener(listeners.drawListener); addOnGlobalLayoutListener(listeners.layoutListener) }
    // Kind 26 removes both listeners from the view's tree observer.
    run(26, view, listeners, SessionRecorder(config))
    view.viewTreeObserver.apply { dispatchOnDraw(); dispatchOnGlobalLayout() }
    // Neither dispatch reaches a listener, so both were detached.
    assertEquals(0, calls)
  }

  @Test
  fun kind27BuffersToDiskAndFlushesWhileRecording() {
    val rec = SessionRecorder(config).apply { recording = true }
    // The holder is marked active and wraps a recorder that is recording.
    val buffer = ReplayEventBuffer(config, ReplayBufferStore(tmp.root, config), Holder(rec).apply { active = true })
    // While recording, the event is sent at once and window id 7 is kept.
    run(27, buffer, PostHogEvent("\$screen"), 7)
    assertEquals(listOf("\$screen"), buffer.sent.map { it.event })
    assertEquals(7, buffer.windowId)
    assertEquals("Buffered replay event '\$screen'. Buffer depth: 1", lines.single())
    rec.recording = false
    // When recording stops, the event goes to the on-disk store and the recorder's window id
    // counter reaches 1.
    run(27, buffer, PostHogEvent("tap"), null)
    assertEquals(1, buffer.store.size())
    assertEquals(1, rec.windowId.get())
    // Without an active recorder, events wait in memory unless the recorder is stopped.
    run(27, ReplayEventBuffer(config, buffer.store, Holder(rec)), PostHogEvent("drop"), null)
    // With no holder at all, events wait in the in-memory pending list.
    val pending = ReplayEventBuffer(config, buffer.store, null)
    run(27, pending, PostHogEvent("keep"), null)
    assertEquals(listOf("keep"), pending.pendingEvents.map { it.event })
  }

  @Test
  fun kind28RunsThePluginCallAndDefaultUpdatesPseudoSelectors() {
    val module = PosthogReactNativePluginModule()
    var resolved = false
    // The promise is resolved only after the plugin call has run.
    run(28, "s-1", object : Promise {
      override fun resolve(value: Any?) { resolved = true }
      override fun reject(code: String, message: String?) {}
    }, module)
    assertTrue(resolved && module.sessionId == "s-1")
    val (v1, v2) = View(context) to View(context)
    val manager = PseudoSelectorManager()
    // An unmatched kind such as -1 records v2 as the source of v1 in the pseudo-selector manager.
    run(-1, manager, v1, v2)
    assertSame(v2, manager.sources[v1])
  }
}

/**
 * onCreateActionMode returns true so that an action mode can start; the other callbacks do
 * nothing.
 */
private object ActionModeCallbackStub : android.view.ActionMode.Callback {
  override fun onCreateActionMode(mode: android.view.ActionMode, menu: android.view.Menu) = true
  override fun onPrepareActionMode(mode: android.view.ActionMode, menu: android.view.Menu) = false
  override fun onActionItemClicked(mode: android.view.ActionMode, item: android.view.MenuItem) = false
  override fun onDestroyActionMode(mode: android.view.ActionMode) {}
}
