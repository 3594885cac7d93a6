/*
 * Runs one deferred action on `target`, with `kind` choosing the branch and the cast that `target`
 * gets, so the caller must pair each kind with an object of the matching type. Most branches
 * forward a single call. The longer branches do the following: reset a bandwidth meter when the
 * network type changes, register a Firebase push token, flush a legacy on-disk analytics queue to
 * the server in batches, and build the React delegate for a screen. Branches share no state beyond
 * the `target` passed in.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.SystemClock
import android.os.Trace
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View

import com.facebook.react.runtime.ReactInstance
import com.facebook.react.views.view.updateEdgeToEdgeFeatureFlag
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.firebase.messaging.FirebaseMessaging
import com.posthog.PostHogEvent
import com.swmansion.rnscreens.ScreenFragment

import expo.modules.notifications.notifications.handling.SingleNotificationHandlerTask

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.ArrayDeque
import java.util.LinkedHashMap
import java.util.Locale
import java.util.NoSuchElementException

/**
 * Runs one of several deferred actions on [target]; [kind] selects which one.
 */
class DispatchRunnable(val kind: Int, val target: Any?) : Runnable {
    /**
     * A `target` whose type does not match the cast for its kind throws `ClassCastException`. Any
     * kind not listed, including negative values, falls to the `else` branch.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val relay = target as NetworkTypeRelay
                // The listener comes from `get()` and can be null. In that case the branch does
                // nothing, and the relay and meter are left untouched.
                val networkListener = relay.listenerRef.get() as NetworkTypeListener?
                if (networkListener != null) {
                    // The new network type is read before taking the meter's lock. The lock guards
                    // only the meter's own fields.
                    val newState = relay.observer.currentNetworkType()
                    val meter = networkListener.meter
                    // Every meter field read or written below is touched under the meter's
                    // monitor, so another thread synchronizing on the meter cannot see a half-done
                    // reset.
                    synchronized(meter) {
                        val previousState = meter.networkType
                        // A reset happens only if the meter has no type yet (0) or resets on
                        // change, and also the type differs or no country code is cached. Example:
                        // previous 0 and new 3 resets. Previous 3, new 3, with a cached code does
                        // nothing.
                        if ((previousState == 0 || meter.resetOnNetworkChange) &&
                            (previousState != newState || meter.countryCode == null)
                        ) {
                            meter.networkType = newState
                            // For new types 0, 1 and 8, only the stored type is updated. The
                            // estimate, the counters and the percentile samples are left as they
                            // were.
                            if (newState != 1 && newState != 0 && newState != 8) {
                                // The country code is resolved once and then cached, so later
                                // network changes reuse it without querying telephony again.
                                if (meter.countryCode == null) {
                                    val context = meter.context
                                    val tm = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                                    val countryCodeFromTm =
                                        tm?.networkCountryIso
                                    // Falls back to the default locale's country when there is no
                                    // context, no telephony service, or an empty network ISO.
                                    meter.countryCode = if (context != null && tm != null && !TextUtils.isEmpty(countryCodeFromTm)) {
                                        TextCase.toUpperInvariant(countryCodeFromTm)
                                    } else {
                                        TextCase.toUpperInvariant(Locale.getDefault().country)
                                    }
                                }
                                // The estimate is set to the initial value for the new type before
                                // the sample is reported, so `notifySample` receives the new
                                // estimate.
                                meter.bitrateEstimate = meter.initialBitrateEstimate(newState)

                                val realtimeMillis = SystemClock.elapsedRealtime()
                                // Elapsed time counts only while a stream is open. Example: sample
                                // start 10000 and now 10400 with one stream gives 400 ms. With no
                                // streams it gives 0.
                                val elapsedMs =
                                    if (meter.streamCount > 0) (realtimeMillis - meter.sampleStartTimeMs).toInt() else 0
                                // Reports the bytes gathered so far in the interrupted sample, and
                                // only then clears them.
                                meter.notifySample(meter.sampleBytesTransferred, elapsedMs, meter.bitrateEstimate)
                                // The next sample window starts now, so throughput measured after
                                // the change excludes bytes moved on the old network.
                                meter.sampleStartTimeMs = realtimeMillis
                                meter.sampleBytesTransferred = 0L
                                meter.totalBytesTransferred = 0L
                                meter.totalElapsedTimeMs = 0L
                                // Empties the percentile tracker and resets its sort order, index
                                // and weight, so speeds from the old network carry no weight in
                                // later estimates.
                                val speedTracker = meter.percentile
                                (speedTracker.samples as ArrayList<*>).clear()
                                speedTracker.sortOrder = -1
                                speedTracker.nextSampleIndex = 0
                                speedTracker.totalWeight = 0
                            }
                        }
                    }
                }
            }
            1 -> {
                (target as CallbackBox).callback.invoke()
            }
            2 -> {
                (target as ScheduledAction).execute()
            }
            3 -> {
                (target as ActiveStateHolder).setActive(false)
            }
            4 -> {
                val chatBox = target as ChatBox
                chatBox.refresh()
            }
            5 -> {
                // Decrement the reference count
                (target as RefCountedHost).refCount--
            }
            // Each best-effort step has its own try, so a failure reading the carrier still lets
            // the initializer start.
            6 -> {
                val task = target as DeviceInfoProvider
                try {
                    try {
                        val tm = task.context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                        // An empty operator name is stored as null, so `networkCarrier` is either
                        // null or non-empty. It is also left unchanged when the lookup throws.
                        task.networkCarrier = tm?.networkOperatorName?.takeIf { it.isNotEmpty() }
                    } catch (e: Throwable) {
                        // best effort
                    }

                    try {
                        task.initializer.start()
                    } catch (e: Throwable) {
                        // best effort
                    }
                } finally {
                    // Runs in `finally`, so the flag is cleared after every run, even when a step
                    // throws an error that is not caught.
                    task.refreshScheduled.set(false)
                }
            }
            7 -> {
                val loader = target as BackgroundLoader
                loader.load()
            }
            8 -> {
                val task = target as PushTokenJob
                val registrar = task.registrar
                // The callback is built up front but only reaches Firebase through a
                // `TokenListener` once every check below passes.
                val tokenCallback = PushTokenCallback(0, task)
                val config: AnalyticsConfig = registrar.config as AndroidAnalyticsConfig
                try {
                    // Checks by name that the messaging class can be loaded. If not, registration
                    // is skipped with a log line and nothing else runs.
                    Class.forName(registrar.messagingClassName as String)
                } catch (e: Throwable) {
                    config.logger.log("Firebase Messaging not found on the classpath, skipping push token registration.")
                    return
                }

                // An `IllegalStateException` is logged as Firebase being uninitialized. Any other
                // failure is logged as a project id read error.
                val firebaseOptions = try {
                    FirebaseAppRef.current()
                } catch (e: IllegalStateException) {
                    config.logger.log("Firebase is not initialized, skipping push token registration: $e.")
                    return
                } catch (e: Throwable) {
                    LogFormat.logError("Failed to read Firebase project id, skipping push token registration: ", e, '.', config.logger)
                    return
                }
                // `checkNotDeleted` runs before reading the options. A deleted app is reported
                // with the same project id message.
                val pushProjectId = try {
                    firebaseOptions.checkNotDeleted()
                    firebaseOptions.options.projectId
                } catch (e: Throwable) {
                    LogFormat.logError("Failed to read Firebase project id, skipping push token registration: ", e, '.', config.logger)
                    return
                }
                // A null or blank project id skips the token request and falls through to the
                // "missing" log below.
                if (!pushProjectId.isNullOrBlank()) {
                    try {
                        // Picks the installation id path or the messaging token path. Either way
                        // the result arrives later through the listener, labelled with the string
                        // that names which id it is.
                        if (registrar.usesInstallationId(firebaseOptions)) {
                            firebaseOptions.checkNotDeleted()
                            val idTask = (firebaseOptions.components.get(InstallationsApi::class.java) as InstallationsService).getId()
                            idTask.addListener(TokenListener(tokenCallback, pushProjectId, registrar, "Firebase Installation ID"))
                            return
                        }
                        val tokenTask = FirebaseMessaging.getInstance().getToken()
                        tokenTask.addListener(TokenListener(tokenCallback, pushProjectId, registrar, "push token"))
                        return
                    } catch (e: Throwable) {
                        LogFormat.logError("Failed to request Firebase push token: ", e, '.', config.logger)
                        return
                    }
                }
                // Reached only when the project id is null or blank. Every other path returns
                // earlier.
                config.logger.log("Firebase project id is missing, skipping push token registration.")
            }
            9 -> {
                val task = target as LegacyEventFlusher
                val config = task.config
                val networkStatus = config.networkStatus
                // A null network status counts as connected, so the flush goes ahead.
                if (networkStatus != null && !networkStatus.isConnected()) {
                    config.logger.log("Network isn't connected.")
                    return
                }

                // Without a legacy storage path, or when the queue file is absent, there is
                // nothing to flush and the branch returns quietly.
                val storageDirectory = config.legacyStoragePath ?: return
                val parentDirectory = File(storageDirectory)

                val suggestedFile = File(parentDirectory, "${config.queueName}.tmp")
                if (!LegacyFiles.exists(config, suggestedFile)) return

                var reader: EventQueueFile? = null
                try {
                    // The queue is opened with `wipeRemoved` set before `build()`. If `build()`
                    // throws, `reader` stays null and the outer catch logs the failure.
                    val queueFile = QueueFileBuilder(suggestedFile).apply { wipeRemoved = true }
                    reader = queueFile.build()

                    // Each pass sends one batch and then drops it from the head. The loop ends
                    // when the queue is empty, when events are kept for retry, or when a send
                    // error is rethrown to the outer catch.
                    while (reader.size != 0) {
                        var batchSize = 0
                        var batchBytesSize = 0L
                        val allEvents = mutableListOf<PostHogEvent>()
                        val allEventsBytes = mutableListOf<ByteArray>()
                        // A fresh iterator is made on every pass, so each batch is read anew from
                        // the queue as it stands after the previous removals.
                        val iterator = EventQueueIterator(reader)
                        while (iterator.hasNext()) {
                            val bytes = iterator.next() as ByteArray
                            val sizeInBytes = bytes.size
                            // The byte cap applies only once the batch is non-empty, so one
                            // oversized event is still sent alone. Example: 5,000,000 batched plus
                            // 300,000 exceeds 5242880, so the loop breaks and that event waits.
                            if (allEvents.isNotEmpty() && batchBytesSize + sizeInBytes > 5242880L) {
                                break
                            }
                            try {
                                ByteArrayInputStream(bytes).use { eventBytesInputStream ->
                                    val inputStreamReader = BufferedReader(
                                        InputStreamReader(eventBytesInputStream, Charsets.UTF_8),
                                        8192,
                                    )

                                    // Each entry is decoded from UTF-8 JSON with the configured
                                    // serializer. A null result is passed to `skipEvent` without
                                    // an error.
                                    var event = config.serializer().delegate.fromJson(inputStreamReader, EventTypeToken().type) as PostHogEvent?

                                    if (event != null) {
                                        // The uuid is the existing one, else the message id, else
                                        // a fresh id from `Ids.next()`.
                                        val uuid = event.uuid ?: (event.messageId ?: Ids.next())
                                        val setProps: Map<String, Any>? = event.set
                                        // Rewrites the event only when its uuid changed or it has
                                        // legacy `set` data. `set` is moved into `$set` unless
                                        // already present, and `messageId` and `set` are cleared.
                                        if (!uuid.equals(event.uuid) || setProps != null) {
                                            @Suppress("UNCHECKED_CAST")
                                            val props: MutableMap<String, Any> =
                                                (event.properties ?: LinkedHashMap<String, Any>()) as MutableMap<String, Any>
                                            if (setProps != null && !props.containsKey("\$set")) {
                                                props["\$set"] = setProps
                                            }
                                            event = event.copy(properties = props, uuid = uuid, messageId = null, set = null)
                                        }

                                        allEvents.add(event)
                                        allEventsBytes.add(bytes)
                                        // `batchSize` counts only decoded events. It decides how
                                        // many entries are later removed from the head.
                                        batchSize += 1
                                        batchBytesSize += sizeInBytes
                                    } else {
                                        task.skipEvent(iterator, null)
                                    }
                                }
                            } catch (e: Throwable) {
                                // Any failure while decoding one entry goes to `skipEvent` with
                                // the error, and the batch continues with the next entry.
                                task.skipEvent(iterator, e)
                            }

                            // Also stops the batch at the configured count limit, whichever limit
                            // is hit first.
                            if (allEvents.size >= config.maxBatchSize) {
                                break
                            }
                        }

                        // When nothing decoded, nothing is sent or removed on this pass.
                        if (allEvents.isNotEmpty()) {
                            var shouldDeleteEvents = true
                            var eventsToRetry: List<ByteArray> = emptyList()
                            var sendError: Throwable? = null
                            try {
                                // The response lists uuids the server wants retried. They are
                                // matched against the batch by uuid string.
                                val retryUuids =
                                    task.api.sendBatch("/i/v1/analytics/events", allEvents, task.api.clientProvider.value as EndpointClient).retryUuids
                                if (retryUuids.isNotEmpty()) {
                                    // Re-queue each event the server asked to retry, once per uuid
                                    eventsToRetry = allEventsBytes.indices
                                        .filter { index -> allEvents[index].uuid?.toString() in retryUuids }
                                        .distinctBy { index -> allEvents[index].uuid }
                                        .map { index -> allEventsBytes[index] }
                                }
                            } catch (e: ApiException) {
                                // For API errors, the batch is deleted only when the status code
                                // is not retryable.
                                shouldDeleteEvents = !HttpErrors.isRetryable(e.statusCode)
                                sendError = e
                            } catch (e: IOException) {
                                // Timeouts, unknown hosts, a "Canceled" message or interrupted I/O
                                // keep the batch. Any other `IOException` deletes it.
                                val isTimeout =
                                    e is SocketTimeoutException || e is UnknownHostException
                                val isCancelledOrInterrupted =
                                    e.message?.contentEquals("Canceled") ?: false || e is InterruptedIOException

                                // Do not delete Events as they should be retried
                                // When UnknownHostException or SocketTimeoutException are thrown, means there is a timeout / no network etc
                                shouldDeleteEvents = !isTimeout && !isCancelledOrInterrupted
                                sendError = e
                            } catch (e: Throwable) {
                                // For other errors, `shouldDeleteEvents` stays true, so the batch
                                // is removed but the error is still rethrown afterwards.
                                sendError = e
                            }

                            // Retried copies are appended before the head is trimmed. Example:
                            // queue [a,b,c], batch [a,b], b retried gives [a,b,c,b], and removing
                            // 2 leaves [c,b].
                            try {
                                if (eventsToRetry.isNotEmpty()) {
                                    eventsToRetry.forEach { bytes -> reader.add(bytes) }
                                }

                                if (shouldDeleteEvents) {
                                    // Clean up sent batched events
                                    for (attempt in 1..batchSize) {
                                        try {
                                            // `NoSuchElementException` means the queue ran out
                                            // before `batchSize` removals. The file is then
                                            // deleted and removal stops.
                                            reader.remove()
                                        } catch (e: NoSuchElementException) {
                                            LegacyFiles.delete(config, suggestedFile)
                                            break
                                        } catch (e: Throwable) {
                                            config.logger.log("Error deleting file: $e.")
                                        }
                                    }
                                }
                            } catch (e: Throwable) {
                                // If the send already failed, an error here replaces it and
                                // propagates. Otherwise it is only logged and the pass goes on.
                                if (sendError != null) throw e
                                config.logger.log("Error re-queuing legacy events: $e.")
                            }

                            // The send error is rethrown only after requeue and cleanup, so the
                            // outer catch logs it and the flush stops.
                            if (sendError != null) throw sendError

                            if (eventsToRetry.isNotEmpty()) {
                                config.logger.log("Kept ${eventsToRetry.size} legacy events for retry.")
                                // Stops after keeping retries, so retried events are not resent in
                                // the same run.
                                break
                            }
                        }
                    }
                } catch (e: Throwable) {
                    config.logger.log("Flushing legacy events failed: $e.")
                } finally {
                    try {
                        // `reader` is null when building the queue failed. Errors from closing are
                        // swallowed so the `finally` cannot throw.
                        reader?.close()
                    } catch (e: Throwable) {
                        // closing errors are ignored
                    }
                }
            }
            10 -> {
                val starter = target as DelayedStarter
                // Blocks the running thread for 750 ms before starting. `InterruptedException`
                // from the sleep is not caught here.
                Thread.sleep(750L)
                starter.start()
            }
            11 -> {
                (target as PendingCallback).invoke()
            }
            12 -> {
                // `ON_PAUSE` is sent when nothing is resumed. `pauseSent` is set before it is
                // dispatched.
                val it = target as AppLifecycleTracker
                val registry = it.registry
                if (it.resumedCount == 0) {
                    it.pauseSent = true
                    registry.handleEvent(LifecycleEvent.ON_PAUSE)
                }
                // `ON_STOP` requires a pause to have been sent, so a stop is never dispatched
                // before a pause.
                if (it.startedCount == 0 && it.pauseSent) {
                    registry.handleEvent(LifecycleEvent.ON_STOP)
                    it.stopSent = true
                }
            }
            13 -> {
                (target as QueuedCallback).invoke()
            }
            14 -> {
                val host = target as ReactScreenDelegate
                val mainComponentName = host.getMainComponentName()
                // Launch options are composed once and passed to whichever delegate is built
                // below.
                val composedBundle = host.composeLaunchOptions()
                val activity: Activity? = host.activity
                if (activity != null) {
                    val window = activity.window
                    // Edge-to-edge and wide color gamut are applied only when both an activity and
                    // its window exist. The delegate is created either way.
                    if (window != null) {
                        // Configure edge-to-edge
                        activity.updateEdgeToEdgeFeatureFlag()

                        if (host.isWideColorGamutEnabled()) {
                            window.colorMode = ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT
                        }
                    }
                }

                // The architecture flag picks a `RootDelegate` backed by the React host, or a
                // `LegacyRootDelegate` backed by the native host.
                if (ArchitectureFlags.provider.enableBridgelessArchitecture()) {
                    host.reactDelegate = RootDelegate(
                        host.getPlainActivity(),
                        host.getReactHost(),
                        composedBundle,
                    )
                } else {
                    val plainActivity = host.getPlainActivity()
                    val reactNativeHost = host.getReactNativeHost()
                    host.isFabricEnabled()
                    host.reactDelegate = LegacyRootDelegate(host, plainActivity, reactNativeHost, composedBundle)
                }

                // `loadApp` runs after `reactDelegate` is assigned, and only when a main component
                // name exists.
                if (mainComponentName != null) {
                    host.loadApp(mainComponentName)
                }
            }
            15 -> {
                val host = target as RootDelegate
                val delegate = host.nativeHost
                // Recreates only when the native host has an instance and an instance manager.
                // Otherwise nothing happens.
                if (delegate != null && delegate.hasInstance() && host.nativeHost?.getInstanceManager() != null) {
                    val nativeHost = host.nativeHost
                    if (nativeHost != null) {
                        val instanceManager = nativeHost.getInstanceManager()
                        // Asserts that the initial context creation has already started, because
                        // recreation is only valid after it.
                        Checks.assertCondition(
                            instanceManager.hasStartedInitialCreation,
                            "recreateReactContextInBackground should only be called after the initial createReactContextInBackground call.",
                        )
                        instanceManager.recreateReactContextInBackground()
                    }
                }
            }
            16 -> {
                val instance = target as ReactInstance
                // `getModule` is called for each eager module name and its result is dropped.
                // Modules are created inside the trace section.
                val section = TraceNames.format("initializeEagerTurboModules")
                Trace.beginSection(section)
                val moduleManager = instance.turboModuleManager
                val modules = moduleManager.getEagerInitModuleNames()
                modules.forEach { moduleName ->
                    moduleManager.getModule(moduleName)
                }
                Trace.endSection()
            }
            17 -> {
                // The view reference may be empty. When it is set, its children are removed and
                // its id is reset to `View.NO_ID`.
                val localScreen = (target as RootViewCleanup).viewRef.get() as HostRootView?
                if (localScreen != null) {
                    localScreen.removeAllViews()
                    localScreen.id = View.NO_ID
                }
            }
            18 -> {
                RefreshableView.refreshLayout(target as RefreshableView)
            }
            19 -> {
                val pagerUpdater = (target as PagerUpdater)
                pagerUpdater.update()
            }
            20 -> {
                val fragment = target as ScreenFragment
                // The will-appear event is dispatched before the transition progress is reported
                // at 0, not closing.
                fragment.dispatchLifecycleEvent(ScreenEventType.WILL_APPEAR, fragment)
                fragment.dispatchTransitionProgressEvent(false, 0.0f)
            }
            21 -> {
                // A null handle is ignored. Otherwise it is treated as a `ScreenFragment`, and its
                // screen view is raised above its siblings.
                val handle = target as ScreenState?
                if (handle != null) {
                    val container = (handle as ScreenFragment).screen
                    container.bringToFront()
                }
            }
            22 -> {
                (target as ReleasableHandle).release()
            }
            23 -> {
                val pendingState = target as PendingStateUpdate
                // `scheduled` is cleared first, so a new update can be scheduled even when no
                // callback is pending.
                pendingState.scheduled = false

                // Extract the callback
                val callback = pendingState.callback
                if (callback != null) {
                    // The callback is cleared before it runs, so it runs at most once. If the view
                    // or its state wrapper is gone, it is dropped without being called.
                    pendingState.callback = null

                    // Try to resolve the reference to the Component and call the callback with its StateWrapper
                    (pendingState.viewRef.get() as StatefulView?)?.stateWrapper?.let { callback(it) }
                }
            }
            24 -> {
                val wal = target as TypedEventStore
                // Serializes under the queue's lock, adding the separator after every event.
                // Example: ["a","b"] with ";" gives "a;b;". `commit()` writes synchronously while
                // the lock is held.
                synchronized(wal.queue as ArrayDeque<*>) {
                    val typedEventsString = buildString {
                        (wal.queue as ArrayDeque<*>).forEach { typedEvent ->
                            append(typedEvent as String)
                            append(wal.separator as String)
                        }
                    }
                    (wal.prefs as SharedPreferences).edit()
                        .putString(wal.key as String, typedEventsString)
                        .commit()
                }
            }
            25 -> {
                val sideSheetBehaviorAnchor = target as SheetSettleTask
                // `posted` is cleared first, so the behavior can post another settle task.
                sideSheetBehaviorAnchor.posted = false
                val anchorBehavior: SideSheetBehavior<*> = sideSheetBehaviorAnchor.behavior as SideSheetBehavior<*>
                // While the drag helper is still settling, `settle` is called again with the same
                // target. Otherwise, if the state is 2, the target state is set directly.
                if (anchorBehavior.viewDragHelper != null && anchorBehavior.viewDragHelper?.continueSettling() == true) {
                    sideSheetBehaviorAnchor.settle(sideSheetBehaviorAnchor.targetState)
                } else if (anchorBehavior.state == 2) {
                    anchorBehavior.setStateInternal(sideSheetBehaviorAnchor.targetState)
                }
            }
            26 -> {
                val billing: StoreBillingBase = target as SimulatedStoreBilling
                val level = LogLevel.DEBUG
                val handler = Logs.handler
                // The message is logged only when the configured level is at or below `DEBUG`.
                if (LogConfig.level.compareTo(level) <= 0) {
                    LogDispatcher.log(level, StringBuilder("[Purchases] - "), handler, "SimulatedStoreBillingAbstract: Starting connection")
                }
                // Connects, then fetches the connection again. A null connection ends the branch
                // with no callback.
                billing.connection()?.connect()
                val connection = billing.connection()
                if (connection != null) {
                    val state = connection.owner as BillingClientState
                    val store = state.store
                    val callback = ConnectionCallback(state, 1)
                    val executor = store.executor
                    // When the executor is inactive, the callback gets `false` right away.
                    // Otherwise the work is submitted to the store's executor.
                    if (!executor.isActive) {
                        callback.invoke(false)
                        return
                    }
                    executor.submit(TaskRunner(callback, 6, store))
                }
            }
            27 -> {
                val task = target as SingleNotificationHandlerTask
                // Passes the task to the static timeout handler of
                // `SingleNotificationHandlerTask`.
                SingleNotificationHandlerTask.handleTimeout(task)
            }
            28 -> {
                (target as RefreshTask).perform()
            }
            else -> (target as FallbackTask).execute()
        }
    }
}
