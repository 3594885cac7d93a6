/*
 * Runs one of thirty deferred actions, chosen by the kind number fixed at construction, with its
 * inputs taken from the three untyped fields. Callers build an instance holding the objects their
 * kind's case casts, then hand it to a thread, executor or handler, and run performs that one
 * action with no state of its own between calls. The largest cases serve a billing connection. A
 * pending request that timed out is reported and failed, and a setup response either drains queued
 * requests, fails them as unavailable, or schedules a reconnect with a doubling delay. Other cases
 * release an audio track, forward media events, load a font provider, write push and replay data
 * to disk, and start or stop session recording.
 */
package unnamed;

import ai.pelravel.otterbay.callaudio.CallAudioModule;

import android.content.Intent;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.modules.dialog.DialogModule;
import com.posthog.PostHogEvent;
import com.posthogreactnativeplugin.PosthogReactNativePluginModule;
import com.swmansion.reanimated.pseudoSelectors.PseudoSelectorManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

/**
 * The kind value decides how run casts the three object fields. A field of the wrong type is
 * caught only when run reaches that case, as a ClassCastException thrown from run.
 */
public final class TaskRunnable implements Runnable {

    /**
     * First input of the selected case, for example the audio track in kind 1, the billing
     * connection in kind 2, and in kind 3 the store client to compare against, which may be null.
     */
    public final Object first;

    /**
     * Second input of the selected case, for example the request pair in kind 2 or the future to
     * wait on in kind 22. Kind 17 never reads it.
     */
    public final Object second;

    /**
     * Third input of the selected case, for example the request type name in kind 2, the billing
     * response in kind 3, or the event record in kind 6.
     */
    public final Object third;

    /**
     * Kinds 0 to 28 each have their own case in run. Any other value, negative ones included, goes
     * to the default case, which reads the fields as a selector manager and two views.
     */
    public final int kind;

    /**
     * Fixes the kind at 14, which sends the custom command named by action with extras through the
     * session client. The controller handle is not kept in any field.
     */
    public TaskRunnable(ControllerHandle controllerHandle, SessionClient sessionClient, String action, Bundle extras) {
        this.kind = 14;
        this.first = sessionClient;
        this.second = action;
        this.third = extras;
    }

    /**
     * General constructor. The caller must pass objects in the order and with the types that the
     * case for its kind casts them to. Kinds that read only some fields ignore the rest.
     */
    public TaskRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /** The schedule callback of kind 6; null for every other kind. */
    private ScheduleCallback scheduleCallback;

    /**
     * Fixes the kind at 6. The record goes into third, and the schedule callback is kept apart.
     */
    public TaskRunnable(EventScheduler eventScheduler, EventContext eventContext, ScheduleCallback scheduleCallback, EventRecord eventRecord) {
        this.kind = 6;
        this.scheduleCallback = scheduleCallback;
        this.first = eventScheduler;
        this.second = eventContext;
        this.third = eventRecord;
    }

    /**
     * Each case ends in a return, so control never falls through into the next case. Kinds 6, 11,
     * 13, 22 and 26 catch failures themselves. Kinds 1, 4, 12 and 23 run their cleanup in a
     * finally block and then let an exception leave run.
     */
    @Override
    public final void run() {
        int i = this.kind;
        // Holds the command found by the kind 14 search. The other cases leave it null.
        Object matchingCommand = null;
        switch (i) {
            // Kind 0 starts an action mode of type 1, which is ActionMode.TYPE_FLOATING, on the
            // host's anchor view, with the delegate wrapped as its callback, and stores the mode
            // on the host.
            case 0:
                ActionModeHost actionModeHost = (ActionModeHost) this.first;
                ActionModeDelegate actionModeDelegate = (ActionModeDelegate) this.second;
                ActionModeSession actionModeSession = (ActionModeSession) this.third;
                actionModeHost.actionMode = actionModeHost.anchorView.startActionMode(new ActionModeCallbackWrapper(actionModeDelegate), 1);
                // The view returns null when it refuses to start a mode. The session is then
                // closed at once so it does not stay open with no mode behind it. On success the
                // session is left open.
                if (actionModeHost.actionMode == null) {
                    actionModeSession.close();
                    return;
                }
                return;
            // Kind 1 releases an audio track. The finally block then notifies the release listener
            // and lowers the shared release counter on every path, including when flush or release
            // throws.
            case 1:
                AudioTrack audioTrack = (AudioTrack) this.first;
                Handler handler = (Handler) this.second;
                ReleaseListener releaseListener = (ReleaseListener) this.third;
                try {
                    // Flush discards any audio still queued in the track before release frees it.
                    audioTrack.flush();
                    audioTrack.release();
                    return;
                } finally {
                    // A handler whose looper thread has ended would not run the posted task, so
                    // the listener is only posted while that thread is alive.
                    if (handler.getLooper().getThread().isAlive()) {
                        handler.post(new ListenerRunnable(9, releaseListener));
                    }
                    // The pending count and the executor are shared by all releases and guarded by
                    // the static lock. The release that brings the count to 0 shuts the executor
                    // down and clears the field.
                    synchronized (AudioTrackReleaser.releaseLock) {
                        int remainingReleases = AudioTrackReleaser.pendingReleaseCount - 1;
                        AudioTrackReleaser.pendingReleaseCount = remainingReleases;
                        if (remainingReleases == 0) {
                            ExecutorService executorService = AudioTrackReleaser.releaseExecutor;
                            // Throws NullPointerException here if the executor field is already
                            // null, before shutdown would be reached.
                            executorService.getClass();
                            executorService.shutdown();
                            AudioTrackReleaser.releaseExecutor = null;
                        }
                    }
                }
            // Kind 2 handles a request that waited too long for the billing connection. The pair's
            // first element is the request's callback, and the string names the request type for
            // diagnostics.
            case 2: {
                BillingConnection billingConnection = (BillingConnection) this.first;
                Pair pair = (Pair) this.second;
                String str2 = (String) this.third;
                // Nothing happens unless the pair is still pending. Removing it claims the
                // request, so a second timeout for the same pair does nothing at all.
                if (billingConnection.pendingRequests.remove(pair)) {
                    LogEvent logEvent = LogEvent.GOOGLE_WARNING;
                    // The message is built lazily. The table maps the event's ordinal to a case,
                    // and non-error cases invoke the supplier only when their level check passes,
                    // so a message that would be filtered out is never formatted.
                    MessageSupplier deferredLogMessage = new MessageSupplier(logEvent, 7);
                    switch (LogEventSwitchMap.caseByOrdinal[logEvent.ordinal()]) {
                        case 1: {
                            LogLevel logLevel = LogLevel.DEBUG;
                            Logger2 logger2 = Logs.handler;
                            // Enum compareTo orders constants by declaration position, so this
                            // logs when the configured level is declared at or before DEBUG.
                            if (LogConfig.level.compareTo(logLevel) <= 0) {
                                logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) deferredLogMessage.invoke());
                            }
                            break;
                        }
                        case 2:
                            // Error cases skip the level check and always log, passing no
                            // throwable.
                            Logs.handler.error((String) deferredLogMessage.invoke(), null);
                            break;
                        case 3: {
                            LogLevel logLevel = LogLevel.WARN;
                            Logger2 logger2 = Logs.handler;
                            if (LogConfig.level.compareTo(logLevel) <= 0) {
                                logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) deferredLogMessage.invoke());
                            }
                            break;
                        }
                        case 4: {
                            LogLevel logLevel = LogLevel.INFO;
                            Logger2 logger2 = Logs.handler;
                            if (LogConfig.level.compareTo(logLevel) <= 0) {
                                logger2.info(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) deferredLogMessage.invoke());
                            }
                            break;
                        }
                        case 5: {
                            LogLevel logLevel = LogLevel.DEBUG;
                            Logger2 logger2 = Logs.handler;
                            if (LogConfig.level.compareTo(logLevel) <= 0) {
                                logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) deferredLogMessage.invoke());
                            }
                            break;
                        }
                        case 6:
                            Logs.handler.error((String) deferredLogMessage.invoke(), null);
                            break;
                        case 7: {
                            LogLevel logLevel = LogLevel.INFO;
                            Logger2 logger2 = Logs.handler;
                            if (LogConfig.level.compareTo(logLevel) <= 0) {
                                logger2.info(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) deferredLogMessage.invoke());
                            }
                            break;
                        }
                        case 8: {
                            LogLevel logLevel = LogLevel.DEBUG;
                            Logger2 logger2 = Logs.handler;
                            if (LogConfig.level.compareTo(logLevel) <= 0) {
                                logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) deferredLogMessage.invoke());
                            }
                            break;
                        }
                        case 9: {
                            LogLevel logLevel = LogLevel.DEBUG;
                            Logger2 logger2 = Logs.handler;
                            if (LogConfig.level.compareTo(logLevel) <= 0) {
                                logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) deferredLogMessage.invoke());
                            }
                            break;
                        }
                        case 10: {
                            LogLevel logLevel = LogLevel.WARN;
                            Logger2 logger2 = Logs.handler;
                            if (LogConfig.level.compareTo(logLevel) <= 0) {
                                logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) deferredLogMessage.invoke());
                            }
                            break;
                        }
                        case 11: {
                            LogLevel logLevel = LogLevel.WARN;
                            Logger2 logger2 = Logs.handler;
                            if (LogConfig.level.compareTo(logLevel) <= 0) {
                                logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) deferredLogMessage.invoke());
                            }
                            break;
                        }
                        case 12:
                            Logs.handler.error((String) deferredLogMessage.invoke(), null);
                            break;
                        case 13: {
                            LogLevel logLevel = LogLevel.WARN;
                            Logger2 logger2 = Logs.handler;
                            if (LogConfig.level.compareTo(logLevel) <= 0) {
                                logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) deferredLogMessage.invoke());
                            }
                            break;
                        }
                        case 14:
                            Logs.handler.error((String) deferredLogMessage.invoke(), null);
                            break;
                        default:
                            // An ordinal with no mapped case calls noBranchMatched and returns
                            // from run. That skips the diagnostics below and never invokes the
                            // request's callback.
                            FailureHandler.noBranchMatched();
                            return;
                    }
                    // The four connection fields are copied under the connection's lock so they
                    // form one consistent snapshot, and the rest of the case works on these
                    // locals.
                    StoreClient storeClient;
                    Number number;
                    Boolean bool;
                    Number reconnectAt;
                    synchronized (billingConnection) {
                        storeClient = billingConnection.storeClient;
                        number = billingConnection.connectedAt;
                        bool = billingConnection.setupCallbackReceived;
                        reconnectAt = billingConnection.reconnectAt;
                    }
                    // Diagnostics are optional. With no reporter the event is skipped, but the
                    // follow-up check and the callback below still run.
                    DiagnosticsReporter diagnosticsReporter = billingConnection.diagnostics;
                    if (diagnosticsReporter != null) {
                        // One reading of the connection's clock is the base for both durations
                        // below, which are reported as milliseconds.
                        long longValue = ((Number) billingConnection.clock.invoke()).longValue();
                        Integer state;
                        if (storeClient != null) {
                            int connectionState;
                            // The connection state is read under the client's own lock, not the
                            // connection's.
                            synchronized (storeClient.lock) {
                                connectionState = storeClient.connectionState;
                            }
                            state = connectionState;
                        } else {
                            state = null;
                        }
                        // Counts at most the first 100 pending requests, so the reported count is
                        // capped at 100 even when more are queued.
                        int pendingCount = SequenceUtils.count(SequenceUtils.take(CollectionUtils.snapshot(billingConnection.pendingRequests), 100));
                        // Maps the client state to a label: 0 is disconnected, 1 connecting, 2
                        // connected, 3 closed, any other number unknown, and a missing client
                        // no_client.
                        String billingClientState = (state == null || state.intValue() != 0) ? (state == null || state.intValue() != 1) ? (state == null || state.intValue() != 2) ? (state == null || state.intValue() != 3) ? state == null ? "no_client" : "unknown" : "closed" : "connected" : "connecting" : "disconnected";
                        Number connectionDuration;
                        if (number != null) {
                            // Time since the connection started, clamped at 0 if the clock reads
                            // earlier than the start. Example: connectedAt 1000 and now 4500 gives
                            // 3500.
                            long elapsed = longValue - number.longValue();
                            connectionDuration = elapsed < 0L ? 0L : elapsed;
                        } else {
                            connectionDuration = null;
                        }
                        Number reconnectionDelay;
                        if (reconnectAt != null) {
                            // Time left until the scheduled reconnect, clamped at 0 once that
                            // moment has passed. Example: reconnectAt 6000 and now 4500 gives
                            // 1500, and now 7000 gives 0.
                            long remaining = reconnectAt.longValue() - longValue;
                            reconnectionDelay = remaining < 0L ? 0L : remaining;
                        } else {
                            reconnectionDelay = null;
                        }
                        DiagnosticsEvent diagnosticsEvent = DiagnosticsEvent.GOOGLE_BILLING_PENDING_REQUEST_TIMED_OUT;
                        PropertyMapBuilder propertyMapBuilder = new PropertyMapBuilder();
                        propertyMapBuilder.put("pending_request_count", pendingCount);
                        propertyMapBuilder.put("request_type", str2);
                        propertyMapBuilder.put("billing_client_state", billingClientState);
                        // Optional properties are added only when their value is known.
                        if (connectionDuration != null) {
                            propertyMapBuilder.put("connection_duration_millis", connectionDuration.longValue());
                        }
                        if (bool != null) {
                            propertyMapBuilder.put("setup_callback_received", bool);
                        }
                        // Always present, so a missing reconnection_delay_millis can be told apart
                        // from a delay of 0.
                        propertyMapBuilder.put("reconnection_scheduled", reconnectionDelay != null);
                        if (reconnectionDelay != null) {
                            propertyMapBuilder.put("reconnection_delay_millis", reconnectionDelay.longValue());
                        }
                        diagnosticsReporter.track(diagnosticsEvent, propertyMapBuilder.build());
                    }
                    // With a client in the snapshot, a follow-up check may be scheduled for an
                    // attempt that is still connecting.
                    if (storeClient != null) {
                        boolean scheduleCheck = false;
                        Number startedAt = null;
                        long generation = 0L;
                        // Rechecks under the lock that the snapshot client is still current, is
                        // not being closed, is not ready and reports state 1. Only then, and only
                        // with a known start time, is the current generation captured for the
                        // follow-up task.
                        synchronized (billingConnection) {
                            boolean connecting;
                            if (billingConnection.storeClient == storeClient && billingConnection.closingClient != storeClient && !storeClient.isReady()) {
                                int connectionState;
                                synchronized (storeClient.lock) {
                                    connectionState = storeClient.connectionState;
                                }
                                connecting = connectionState == 1;
                            } else {
                                connecting = false;
                            }
                            if (connecting) {
                                startedAt = billingConnection.connectedAt;
                                if (startedAt != null) {
                                    generation = billingConnection.connectionGeneration.get();
                                    scheduleCheck = true;
                                }
                            }
                        }
                        if (scheduleCheck) {
                            // The follow-up runs 10 s after the still pending connection attempt started.
                            long elapsed = ((Number) billingConnection.clock.invoke()).longValue() - startedAt.longValue();
                            // Example: an attempt that started 4000 ms ago gives a delay of 6000
                            // ms. One that started 12000 ms ago gives -2000, which is clamped to 0
                            // so the task runs at once.
                            long remaining = 10000L - (elapsed < 0L ? 0L : elapsed);
                            long delay = remaining < 0L ? 0L : remaining;
                            billingConnection.handler.postDelayed(new ReconnectTask(0, generation, billingConnection, storeClient), delay);
                        }
                    }
                    ((Function1) pair.getFirst()).invoke(new PurchaseResult(ErrorCode.StoreProblemError, "Timed out waiting for the billing service to connect."));
                    return;
                }
                return;
            }
            // Kind 3 handles a billing setup response. A non-null expected client must still be
            // the connection's current client, or the response is stale and ignored. A null
            // expected client skips that check.
            case 3: {
                StoreClient expectedClient = (StoreClient) this.first;
                BillingConnection connection = (BillingConnection) this.second;
                BillingResponse response = (BillingResponse) this.third;
                if (expectedClient == null || connection.storeClient == expectedClient) {
                    // Response codes that end up here are handled by the reconnect path below.
                    switch (response.responseCode) {
                        // Codes -2 and 3 are treated as billing unavailable: an error is built and
                        // logged, a failed setup may be tracked, and the connection is notified
                        // with that error.
                        case -2:
                        case 3: {
                            String description = BillingResponses.describe(response);
                            PurchaseResult purchaseResult;
                            // When the debug message has the old API version text, the result is a
                            // fixed store problem error with account and cache hints. Any other
                            // text lets errorFor choose the error from the response code.
                            if (StringMatcher.contains(response.debugMessage, "Google Play In-app Billing API version is less than 3")) {
                                purchaseResult = new PurchaseResult(ErrorCode.StoreProblemError, String.format("Billing is not available in this device. Make sure there's an account configured in Play Store. Reopen the Play Store or clean its caches if this keeps happening. Original error message: %s", Arrays.copyOf(new Object[]{description}, 1)));
                                ErrorLogging.log(purchaseResult);
                            } else {
                                purchaseResult = ResultThrower.errorFor(response.responseCode, String.format("Billing is not available in this device. %s", Arrays.copyOf(new Object[]{description}, 1)));
                                ErrorLogging.log(purchaseResult);
                            }
                            DiagnosticsReporter reporter = connection.diagnostics;
                            // A failed setup is tracked only when a reporter exists, its state is
                            // not DISABLED, and the state holder has no current value.
                            if (reporter != null && reporter.state.get() != DiagnosticsState.DISABLED && connection.stateHolder.current() == null) {
                                connection.trackSetupResult(false);
                            }
                            connection.notifyUnavailable(purchaseResult);
                            return;
                        }
                        // Code 0 is a successful setup. It is logged, the orchestrator is
                        // notified, queued requests run, and backoff is reset.
                        case 0: {
                            LogEvent logEvent = LogEvent.DEBUG;
                            MessageSupplier connectionLogMessage = new MessageSupplier(logEvent, connection, 1);
                            // Same level dispatch as above. An unmatched ordinal returns from run
                            // before the orchestrator, the queued requests and the delay reset are
                            // reached.
                            switch (LogEventSwitchMap.caseByOrdinal[logEvent.ordinal()]) {
                                case 1: {
                                    LogLevel logLevel = LogLevel.DEBUG;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) connectionLogMessage.invoke());
                                    }
                                    break;
                                }
                                case 2:
                                    Logs.handler.error((String) connectionLogMessage.invoke(), null);
                                    break;
                                case 3: {
                                    LogLevel logLevel = LogLevel.WARN;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) connectionLogMessage.invoke());
                                    }
                                    break;
                                }
                                case 4: {
                                    LogLevel logLevel = LogLevel.INFO;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.info(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) connectionLogMessage.invoke());
                                    }
                                    break;
                                }
                                case 5: {
                                    LogLevel logLevel = LogLevel.DEBUG;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) connectionLogMessage.invoke());
                                    }
                                    break;
                                }
                                case 6:
                                    Logs.handler.error((String) connectionLogMessage.invoke(), null);
                                    break;
                                case 7: {
                                    LogLevel logLevel = LogLevel.INFO;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.info(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) connectionLogMessage.invoke());
                                    }
                                    break;
                                }
                                case 8: {
                                    LogLevel logLevel = LogLevel.DEBUG;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) connectionLogMessage.invoke());
                                    }
                                    break;
                                }
                                case 9: {
                                    LogLevel logLevel = LogLevel.DEBUG;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) connectionLogMessage.invoke());
                                    }
                                    break;
                                }
                                case 10: {
                                    LogLevel logLevel = LogLevel.WARN;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) connectionLogMessage.invoke());
                                    }
                                    break;
                                }
                                case 11: {
                                    LogLevel logLevel = LogLevel.WARN;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) connectionLogMessage.invoke());
                                    }
                                    break;
                                }
                                case 12:
                                    Logs.handler.error((String) connectionLogMessage.invoke(), null);
                                    break;
                                case 13: {
                                    LogLevel logLevel = LogLevel.WARN;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) connectionLogMessage.invoke());
                                    }
                                    break;
                                }
                                case 14:
                                    Logs.handler.error((String) connectionLogMessage.invoke(), null);
                                    break;
                                default:
                                    FailureHandler.noBranchMatched();
                                    return;
                            }
                            // With an orchestrator present, the callback is built around it and
                            // fed through the entitlement store's ready gate.
                            Holder holder = connection.orchestratorHolder();
                            if (holder != null) {
                                StoreOrchestrator orchestrator = (StoreOrchestrator) holder.value;
                                EntitlementStore entitlementStore = orchestrator.entitlementStore;
                                OrchestratorCallback callback = new OrchestratorCallback(orchestrator, 1);
                                ReadyGate readyGate = entitlementStore.readyGate;
                                // When the gate's ready flag is false the callback gets false at
                                // once. When it is true the call is handed to whenReady together
                                // with the store.
                                if (!readyGate.ready) {
                                    callback.invoke(Boolean.FALSE);
                                } else {
                                    readyGate.whenReady(new DeferredCall(callback, 6, entitlementStore));
                                }
                            }
                            // Runs the requests that queued while the connection was not set up.
                            connection.executePendingRequests();
                            // Resets the backoff so the next failure waits 1000 ms again instead
                            // of continuing from a doubled delay.
                            connection.reconnectDelay = 1000L;
                            // The feature probe below exists only for diagnostics, so it is
                            // skipped when there is no reporter.
                            if (connection.diagnostics == null) {
                                return;
                            }
                            BillingResponse featureResponse = null;
                            StoreClient currentClient = connection.storeClient;
                            if (currentClient != null) {
                                // Probes a feature on the current client. Only a -2 response is
                                // reported. Other codes and a missing client end the case
                                // silently.
                                featureResponse = currentClient.isFeatureSupported("fff");
                            }
                            if (featureResponse != null) {
                                int featureCode = featureResponse.responseCode;
                                if (featureCode == -2) {
                                    DiagnosticsReporter reporter = connection.diagnostics;
                                    String debugMessage = featureResponse.debugMessage;
                                    DiagnosticsEvent diagnosticsEvent = DiagnosticsEvent.PRODUCT_DETAILS_NOT_SUPPORTED;
                                    DeviceInfo deviceInfo = reporter.deviceInfo;
                                    String playStoreVersion = deviceInfo.playStoreVersion;
                                    // Unknown store and services versions are sent as empty
                                    // strings, so both keys are always present in the event.
                                    String storeVersion = playStoreVersion == null ? "" : playStoreVersion;
                                    Pair storeVersionPair = new Pair<>("play_store_version", storeVersion);
                                    String playServicesVersion = deviceInfo.playServicesVersion;
                                    String servicesVersion = playServicesVersion != null ? playServicesVersion : "";
                                    Pair[] pairs = new Pair[4];
                                    pairs[0] = storeVersionPair;
                                    pairs[1] = new Pair<>("play_services_version", servicesVersion);
                                    Integer responseCode = featureCode;
                                    pairs[2] = new Pair<>("billing_response_code", responseCode);
                                    pairs[3] = new Pair<>("billing_debug_message", debugMessage);
                                    reporter.track(diagnosticsEvent, MapUtils.mapOf(pairs));
                                    return;
                                }
                            }
                            return;
                        }
                        // Codes 4, 7 and 8 are only logged. Every branch of the switch below
                        // returns, so nothing else happens for them.
                        case 4:
                        case 7:
                        case 8: {
                            LogEvent logEvent = LogEvent.GOOGLE_WARNING;
                            BillingLogMessage billingResultLogMessage = new BillingLogMessage(logEvent, response, 2);
                            switch (LogEventSwitchMap.caseByOrdinal[logEvent.ordinal()]) {
                                case 1: {
                                    LogLevel logLevel = LogLevel.DEBUG;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) billingResultLogMessage.invoke());
                                    }
                                    return;
                                }
                                case 2:
                                    Logs.handler.error((String) billingResultLogMessage.invoke(), null);
                                    return;
                                case 3: {
                                    LogLevel logLevel = LogLevel.WARN;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) billingResultLogMessage.invoke());
                                    }
                                    return;
                                }
                                case 4: {
                                    LogLevel logLevel = LogLevel.INFO;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.info(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) billingResultLogMessage.invoke());
                                    }
                                    return;
                                }
                                case 5: {
                                    LogLevel logLevel = LogLevel.DEBUG;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) billingResultLogMessage.invoke());
                                    }
                                    return;
                                }
                                case 6:
                                    Logs.handler.error((String) billingResultLogMessage.invoke(), null);
                                    return;
                                case 7: {
                                    LogLevel logLevel = LogLevel.INFO;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.info(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) billingResultLogMessage.invoke());
                                    }
                                    return;
                                }
                                case 8: {
                                    LogLevel logLevel = LogLevel.DEBUG;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) billingResultLogMessage.invoke());
                                    }
                                    return;
                                }
                                case 9: {
                                    LogLevel logLevel = LogLevel.DEBUG;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) billingResultLogMessage.invoke());
                                    }
                                    return;
                                }
                                case 10: {
                                    LogLevel logLevel = LogLevel.WARN;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) billingResultLogMessage.invoke());
                                    }
                                    return;
                                }
                                case 11: {
                                    LogLevel logLevel = LogLevel.WARN;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) billingResultLogMessage.invoke());
                                    }
                                    return;
                                }
                                case 12:
                                    Logs.handler.error((String) billingResultLogMessage.invoke(), null);
                                    return;
                                case 13: {
                                    LogLevel logLevel = LogLevel.WARN;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) billingResultLogMessage.invoke());
                                    }
                                    return;
                                }
                                case 14:
                                    Logs.handler.error((String) billingResultLogMessage.invoke(), null);
                                    return;
                                default:
                                    FailureHandler.noBranchMatched();
                                    return;
                            }
                        }
                        // Codes -1, 1, 2, 6 and 12 are logged and then lead to a reconnect with
                        // exponential backoff. Any code not listed in this switch is ignored by
                        // the default case.
                        case -1:
                        case 1:
                        case 2:
                        case 6:
                        case 12: {
                            LogEvent logEvent = LogEvent.GOOGLE_WARNING;
                            BillingLogMessage billingResultLogMessage = new BillingLogMessage(logEvent, response, 1);
                            // An unmatched ordinal returns here, which skips scheduling the
                            // reconnect.
                            switch (LogEventSwitchMap.caseByOrdinal[logEvent.ordinal()]) {
                                case 1: {
                                    LogLevel logLevel = LogLevel.DEBUG;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) billingResultLogMessage.invoke());
                                    }
                                    break;
                                }
                                case 2:
                                    Logs.handler.error((String) billingResultLogMessage.invoke(), null);
                                    break;
                                case 3: {
                                    LogLevel logLevel = LogLevel.WARN;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) billingResultLogMessage.invoke());
                                    }
                                    break;
                                }
                                case 4: {
                                    LogLevel logLevel = LogLevel.INFO;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.info(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) billingResultLogMessage.invoke());
                                    }
                                    break;
                                }
                                case 5: {
                                    LogLevel logLevel = LogLevel.DEBUG;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) billingResultLogMessage.invoke());
                                    }
                                    break;
                                }
                                case 6:
                                    Logs.handler.error((String) billingResultLogMessage.invoke(), null);
                                    break;
                                case 7: {
                                    LogLevel logLevel = LogLevel.INFO;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.info(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) billingResultLogMessage.invoke());
                                    }
                                    break;
                                }
                                case 8: {
                                    LogLevel logLevel = LogLevel.DEBUG;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) billingResultLogMessage.invoke());
                                    }
                                    break;
                                }
                                case 9: {
                                    LogLevel logLevel = LogLevel.DEBUG;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) billingResultLogMessage.invoke());
                                    }
                                    break;
                                }
                                case 10: {
                                    LogLevel logLevel = LogLevel.WARN;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) billingResultLogMessage.invoke());
                                    }
                                    break;
                                }
                                case 11: {
                                    LogLevel logLevel = LogLevel.WARN;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) billingResultLogMessage.invoke());
                                    }
                                    break;
                                }
                                case 12:
                                    Logs.handler.error((String) billingResultLogMessage.invoke(), null);
                                    break;
                                case 13: {
                                    LogLevel logLevel = LogLevel.WARN;
                                    Logger2 logger2 = Logs.handler;
                                    if (LogConfig.level.compareTo(logLevel) <= 0) {
                                        logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) billingResultLogMessage.invoke());
                                    }
                                    break;
                                }
                                case 14:
                                    Logs.handler.error((String) billingResultLogMessage.invoke(), null);
                                    break;
                                default:
                                    FailureHandler.noBranchMatched();
                                    return;
                            }
                            Long delay;
                            // Under the connection lock, at most one reconnect is pending at a
                            // time. The flag claims it, reconnectAt records when it is due, and
                            // the current delay is handed out while the stored one grows for the
                            // next failure.
                            synchronized (connection) {
                                if (connection.reconnectScheduled) {
                                    delay = null;
                                } else {
                                    connection.reconnectScheduled = true;
                                    long currentDelay = connection.reconnectDelay;
                                    connection.reconnectAt = ((Number) connection.clock.invoke()).longValue() + currentDelay;
                                    // Doubles the next delay up to 900000 ms. Example: from 1000
                                    // the delays run 1000, 2000, 4000 and so on up to 512000, then
                                    // 900000, where they stay.
                                    connection.reconnectDelay = Math.min(2L * currentDelay, 900000L);
                                    delay = currentDelay;
                                }
                            }
                            // A null delay means a reconnect was already pending. The warning is
                            // logged and nothing new is scheduled.
                            if (delay == null) {
                                LogEvent warning = LogEvent.WARNING;
                                MessageSupplier alreadyScheduledMessage = new MessageSupplier(warning, 10);
                                switch (LogEventSwitchMap.caseByOrdinal[warning.ordinal()]) {
                                    case 1: {
                                        LogLevel logLevel = LogLevel.DEBUG;
                                        Logger2 logger2 = Logs.handler;
                                        if (LogConfig.level.compareTo(logLevel) <= 0) {
                                            logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) alreadyScheduledMessage.invoke());
                                        }
                                        return;
                                    }
                                    case 2:
                                        Logs.handler.error((String) alreadyScheduledMessage.invoke(), null);
                                        return;
                                    case 3: {
                                        LogLevel logLevel = LogLevel.WARN;
                                        Logger2 logger2 = Logs.handler;
                                        if (LogConfig.level.compareTo(logLevel) <= 0) {
                                            logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) alreadyScheduledMessage.invoke());
                                        }
                                        return;
                                    }
                                    case 4: {
                                        LogLevel logLevel = LogLevel.INFO;
                                        Logger2 logger2 = Logs.handler;
                                        if (LogConfig.level.compareTo(logLevel) <= 0) {
                                            logger2.info(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) alreadyScheduledMessage.invoke());
                                        }
                                        return;
                                    }
                                    case 5: {
                                        LogLevel logLevel = LogLevel.DEBUG;
                                        Logger2 logger2 = Logs.handler;
                                        if (LogConfig.level.compareTo(logLevel) <= 0) {
                                            logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) alreadyScheduledMessage.invoke());
                                        }
                                        return;
                                    }
                                    case 6:
                                        Logs.handler.error((String) alreadyScheduledMessage.invoke(), null);
                                        return;
                                    case 7: {
                                        LogLevel logLevel = LogLevel.INFO;
                                        Logger2 logger2 = Logs.handler;
                                        if (LogConfig.level.compareTo(logLevel) <= 0) {
                                            logger2.info(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) alreadyScheduledMessage.invoke());
                                        }
                                        return;
                                    }
                                    case 8: {
                                        LogLevel logLevel = LogLevel.DEBUG;
                                        Logger2 logger2 = Logs.handler;
                                        if (LogConfig.level.compareTo(logLevel) <= 0) {
                                            logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) alreadyScheduledMessage.invoke());
                                        }
                                        return;
                                    }
                                    case 9: {
                                        LogLevel logLevel = LogLevel.DEBUG;
                                        Logger2 logger2 = Logs.handler;
                                        if (LogConfig.level.compareTo(logLevel) <= 0) {
                                            logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) alreadyScheduledMessage.invoke());
                                        }
                                        return;
                                    }
                                    case 10: {
                                        LogLevel logLevel = LogLevel.WARN;
                                        Logger2 logger2 = Logs.handler;
                                        if (LogConfig.level.compareTo(logLevel) <= 0) {
                                            logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) alreadyScheduledMessage.invoke());
                                        }
                                        return;
                                    }
                                    case 11: {
                                        LogLevel logLevel = LogLevel.WARN;
                                        Logger2 logger2 = Logs.handler;
                                        if (LogConfig.level.compareTo(logLevel) <= 0) {
                                            logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) alreadyScheduledMessage.invoke());
                                        }
                                        return;
                                    }
                                    case 12:
                                        Logs.handler.error((String) alreadyScheduledMessage.invoke(), null);
                                        return;
                                    case 13: {
                                        LogLevel logLevel = LogLevel.WARN;
                                        Logger2 logger2 = Logs.handler;
                                        if (LogConfig.level.compareTo(logLevel) <= 0) {
                                            logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) alreadyScheduledMessage.invoke());
                                        }
                                        return;
                                    }
                                    case 14:
                                        Logs.handler.error((String) alreadyScheduledMessage.invoke(), null);
                                        return;
                                    default:
                                        FailureHandler.noBranchMatched();
                                        return;
                                }
                            } else {
                                LogEvent warning = LogEvent.WARNING;
                                // The message carries the chosen delay so the log shows how long
                                // the reconnect will wait.
                                PlaylistSourceAdder playlistSourceAdder = new PlaylistSourceAdder(warning, delay, false, 10);
                                switch (LogEventSwitchMap.caseByOrdinal[warning.ordinal()]) {
                                    case 1: {
                                        LogLevel logLevel = LogLevel.DEBUG;
                                        Logger2 logger2 = Logs.handler;
                                        if (LogConfig.level.compareTo(logLevel) <= 0) {
                                            logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) playlistSourceAdder.invoke());
                                        }
                                        break;
                                    }
                                    case 2:
                                        Logs.handler.error((String) playlistSourceAdder.invoke(), null);
                                        break;
                                    case 3: {
                                        LogLevel logLevel = LogLevel.WARN;
                                        Logger2 logger2 = Logs.handler;
                                        if (LogConfig.level.compareTo(logLevel) <= 0) {
                                            logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) playlistSourceAdder.invoke());
                                        }
                                        break;
                                    }
                                    case 4: {
                                        LogLevel logLevel = LogLevel.INFO;
                                        Logger2 logger2 = Logs.handler;
                                        if (LogConfig.level.compareTo(logLevel) <= 0) {
                                            logger2.info(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) playlistSourceAdder.invoke());
                                        }
                                        break;
                                    }
                                    case 5: {
                                        LogLevel logLevel = LogLevel.DEBUG;
                                        Logger2 logger2 = Logs.handler;
                                        if (LogConfig.level.compareTo(logLevel) <= 0) {
                                            logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) playlistSourceAdder.invoke());
                                        }
                                        break;
                                    }
                                    case 6:
                                        Logs.handler.error((String) playlistSourceAdder.invoke(), null);
                                        break;
                                    case 7: {
                                        LogLevel logLevel = LogLevel.INFO;
                                        Logger2 logger2 = Logs.handler;
                                        if (LogConfig.level.compareTo(logLevel) <= 0) {
                                            logger2.info(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) playlistSourceAdder.invoke());
                                        }
                                        break;
                                    }
                                    case 8: {
                                        LogLevel logLevel = LogLevel.DEBUG;
                                        Logger2 logger2 = Logs.handler;
                                        if (LogConfig.level.compareTo(logLevel) <= 0) {
                                            logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) playlistSourceAdder.invoke());
                                        }
                                        break;
                                    }
                                    case 9: {
                                        LogLevel logLevel = LogLevel.DEBUG;
                                        Logger2 logger2 = Logs.handler;
                                        if (LogConfig.level.compareTo(logLevel) <= 0) {
                                            logger2.debug(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) playlistSourceAdder.invoke());
                                        }
                                        break;
                                    }
                                    case 10: {
                                        LogLevel logLevel = LogLevel.WARN;
                                        Logger2 logger2 = Logs.handler;
                                        if (LogConfig.level.compareTo(logLevel) <= 0) {
                                            logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) playlistSourceAdder.invoke());
                                        }
                                        break;
                                    }
                                    case 11: {
                                        LogLevel logLevel = LogLevel.WARN;
                                        Logger2 logger2 = Logs.handler;
                                        if (LogConfig.level.compareTo(logLevel) <= 0) {
                                            logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) playlistSourceAdder.invoke());
                                        }
                                        break;
                                    }
                                    case 12:
                                        Logs.handler.error((String) playlistSourceAdder.invoke(), null);
                                        break;
                                    case 13: {
                                        LogLevel logLevel = LogLevel.WARN;
                                        Logger2 logger2 = Logs.handler;
                                        if (LogConfig.level.compareTo(logLevel) <= 0) {
                                            logger2.warn(LogFormat.prefix(logLevel, new StringBuilder("[Purchases] - ")), (String) playlistSourceAdder.invoke());
                                        }
                                        break;
                                    }
                                    case 14:
                                        Logs.handler.error((String) playlistSourceAdder.invoke(), null);
                                        break;
                                    default:
                                        FailureHandler.noBranchMatched();
                                        return;
                                }
                                // Scheduling happens outside the lock with the delay taken inside
                                // it. An unmatched log ordinal above returns first and leaves the
                                // flag set with nothing scheduled.
                                connection.scheduleReconnect(delay);
                            }
                            return;
                        }
                        // Any other response code is ignored.
                        default:
                            return;
                    }
                }
                return;
            }
            // Kind 4 executes a request. The tracker is read before execution, and the finally
            // block reports the request finished and closes the response handle even when execute
            // throws.
            case 4:
                RequestExecutor requestExecutor = (RequestExecutor) this.first;
                RequestTask requestTask = (RequestTask) this.second;
                ResponseHandle responseHandle = (ResponseHandle) this.third;
                RequestTracker requestTracker = requestExecutor.tracker;
                try {
                    requestExecutor.execute(requestTask, responseHandle);
                } finally {
                    requestTracker.onFinished(requestTask, responseHandle);
                    responseHandle.close();
                }
                return;
            // Kind 5 hands everything to the audio module's static handler. Note that the module
            // comes last there although it is the third field.
            case 5:
                CallAudioModule.handleRequest((expo.modules.kotlin.Promise) this.first, (Function1) this.second, (CallAudioModule) this.third);
                return;
            // Kind 6 hands an event record to the backend named by the context. The callback gets
            // null after the record is persisted, or the exception that stopped it.
            case 6:
                EventScheduler eventScheduler = (EventScheduler) this.first;
                EventContext eventContext = (EventContext) this.second;
                String backendName = eventContext.backendName;
                EventRecord eventRecord = (EventRecord) this.third;
                Logger schedulerLogger = EventScheduler.LOGGER;
                try {
                    // Backends are looked up by the name in the context. An unknown name logs a
                    // warning, schedules nothing and hands the callback its error.
                    Backend backend = eventScheduler.backends.get(backendName);
                    if (backend == null) {
                        String warningMessage = "Transport backend '" + backendName + "' is not registered";
                        schedulerLogger.warning(warningMessage);
                        scheduleCallback.onSchedule(new IllegalArgumentException(warningMessage));
                    } else {
                        // A backend that is not a DecoratingBackend throws ClassCastException,
                        // which the catch below reports to the callback. The decorated record, not
                        // the original, is persisted inside the guard's critical section.
                        EventRecord decorated = ((DecoratingBackend) backend).decorate(eventRecord);
                        eventScheduler.guard.runCriticalSection(new PersistEventTask(eventScheduler, eventContext, decorated, 1));
                        scheduleCallback.onSchedule(null);
                    }
                    return;
                } catch (Exception e) {
                    schedulerLogger.warning("Error scheduling event " + e.getMessage());
                    scheduleCallback.onSchedule(e);
                    return;
                }
            // Kind 7 ends the child's pending transition on its parent before telling the effect's
            // controller that the animation has completed.
            case 7:
                ViewGroup viewGroup = (ViewGroup) this.first;
                View view = (View) this.second;
                AnimationInfo animationInfo = (AnimationInfo) this.third;
                viewGroup.endViewTransition(view);
                ((EffectController) animationInfo.effect.controller).complete(animationInfo);
                return;
            // Kind 8 shows an alert through the dialog module's static method, passing the helper,
            // the arguments bundle and the callback.
            case 8:
                DialogModule.showNewAlert((DialogHelper) this.first, (Bundle) this.second, (Callback) this.third);
                return;
            // Kind 9 reports a load error to the listener, addressed by the entry's window index
            // and period id.
            case 9:
                ListenerEntry listenerEntry = (ListenerEntry) this.first;
                MediaEventListener mediaEventListener = (MediaEventListener) this.second;
                Exception exc = (Exception) this.third;
                mediaEventListener.onError(listenerEntry.windowIndex, listenerEntry.periodId, exc);
                return;
            // Kind 10 is the data counterpart of kind 9, with the same addressing.
            case 10:
                ListenerEntry listenerEntry2 = (ListenerEntry) this.first;
                MediaEventListener mediaEventListener2 = (MediaEventListener) this.second;
                MediaData mediaData = (MediaData) this.third;
                mediaEventListener2.onData(listenerEntry2.windowIndex, listenerEntry2.periodId, mediaData);
                return;
            // Kind 11 finds a font provider for the context and starts loading its metadata. The
            // loader's executor is set under its lock before load is called.
            case 11:
                FontLoaderConfig fontLoaderConfig = (FontLoaderConfig) this.first;
                LoadCallback loadCallback = (LoadCallback) this.second;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.third;
                try {
                    ProviderResult providerResult = FontProviders.resolve(fontLoaderConfig.context);
                    if (providerResult != null) {
                        FontMetadataLoader fontMetadataLoader = (FontMetadataLoader) (MetadataLoader) providerResult.loader;
                        synchronized (fontMetadataLoader.lock) {
                            fontMetadataLoader.executor = threadPoolExecutor;
                        }
                        ((MetadataLoader) providerResult.loader).load(new LoaderCallback(loadCallback, threadPoolExecutor));
                    } else {
                        // A missing provider is thrown so it takes the same failure path as any
                        // other error.
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                } catch (Throwable th) {
                    // Any failure is reported through onFailed and the pool is shut down. On
                    // success the pool keeps running and is passed to the loader callback.
                    loadCallback.onFailed(th);
                    threadPoolExecutor.shutdown();
                }
                return;
            // Kind 12 handles the intent, and the finally block calls the purchase listener with
            // null even when handling throws.
            case 12:
                IntentHandler intentHandler = (IntentHandler) this.first;
                Intent intent = (Intent) this.second;
                PurchaseListener purchaseListener = (PurchaseListener) this.third;
                try {
                    intentHandler.handleIntent(intent);
                    return;
                } finally {
                    purchaseListener.onResult(null);
                }
            // Kind 13 runs a wrapped task and stores any Throwable in the reference instead of
            // throwing it. The latch is always counted down, so a thread waiting on the latch can
            // then read the reference. On success the reference is left unchanged.
            case 13:
                Runnable runnable = (Runnable) this.first;
                AtomicReference atomicReference = (AtomicReference) this.second;
                CountDownLatch countDownLatch = (CountDownLatch) this.third;
                try {
                    runnable.run();
                    return;
                } catch (Throwable failure) {
                    atomicReference.set(failure);
                    return;
                } finally {
                    countDownLatch.countDown();
                }
            // Kind 14 sends a custom command by action name. Sending is allowed only when the
            // session advertises a command with code 0 and the same action, or the action is
            // predefined.
            case 14:
                SessionClient sessionClient = (SessionClient) this.first;
                String commandAction = (String) this.second;
                Bundle bundle2 = (Bundle) this.third;
                sessionClient.checkThread();
                SessionConnection sessionConnection = sessionClient.connection;
                // A disconnected session offers the empty command set, so only a predefined action
                // can pass the check below.
                Iterator it = (!sessionConnection.isConnected() ? CommandSet.EMPTY : sessionConnection.availableCommands).commands.commandIterator();
                while (it.hasNext()) {
                    CustomCommand customCommand = (CustomCommand) it.next();
                    if (customCommand.code == 0 && customCommand.action.equals(commandAction)) {
                        matchingCommand = customCommand;
                        break;
                    }
                }
                if (matchingCommand != null || CommandUtils.isPredefined(commandAction)) {
                    CustomCommand customCommand2 = new CustomCommand(commandAction, bundle2);
                    Bundle bundle3 = Bundle.EMPTY;
                    sessionClient.checkThread();
                    // If the connection dropped after the search, a result with code -100 is
                    // produced immediately instead of sending.
                    ResultFuture resultFuture = sessionConnection.isConnected() ? sessionConnection.sendCustomCommand(customCommand2) : Logs.immediateResult(new CommandResult(-100));
                    ResultLogger resultLogger = new ResultLogger(commandAction);
                    SameThreadExecutor sameThreadExecutor = SameThreadExecutor.INSTANCE;
                    // The listener runs on whichever thread completes the future and logs the
                    // result under the action's name.
                    resultFuture.addListener(new FutureListener(resultFuture, 0, resultLogger), sameThreadExecutor);
                    return;
                }
                return;
            // Kind 15 replaces the tracker's period queue with the source's periods and resolves
            // the current period from the player.
            case 15:
                PlayerComponent playerComponent = (PlayerComponent) this.first;
                PlaylistSource playlistSource = (PlaylistSource) this.second;
                PeriodId periodId = (PeriodId) this.third;
                EventForwarder eventForwarder = playerComponent.eventForwarder;
                PeriodList periodList = playlistSource.periods();
                PeriodQueueTracker periodQueueTracker = eventForwarder.periodTracker;
                PlayerState playerState = eventForwarder.player;
                periodQueueTracker.queue = FrozenList.copyOf(periodList);
                // This is the same as a non-empty check. With periods present, the playing period
                // becomes the first one and the reading period the given id. An empty list leaves
                // both as they were.
                if (true ^ periodList.isEmpty()) {
                    periodQueueTracker.playingPeriod = (PeriodId) periodList.get(0);
                    periodQueueTracker.readingPeriod = periodId;
                }
                // The current period is resolved only while it is unset, so an existing value
                // survives a queue change.
                if (((PeriodId) periodQueueTracker.currentPeriod) == null) {
                    periodQueueTracker.currentPeriod = PeriodQueueTracker.resolveCurrentPeriod(playerState, (FrozenList) periodQueueTracker.queue, (PeriodId) periodQueueTracker.playingPeriod, (PeriodInfo) periodQueueTracker.period);
                }
                periodQueueTracker.update(playerState.currentTimeline());
                return;
            // Kind 16 dispatches a key press. When the controller cannot handle it, a command is
            // sent through the session with the press's client. The pending press is cleared in
            // both branches.
            case 16:
                KeyDispatchTask keyDispatchTask = (KeyDispatchTask) this.first;
                KeyPress keyPress = (KeyPress) this.second;
                KeyEvent keyEvent = (KeyEvent) this.third;
                SessionController sessionController = keyDispatchTask.controller;
                if (sessionController.canHandle(keyPress)) {
                    sessionController.dispatchKey(keyEvent, false, false);
                } else {
                    SessionImpl sessionImpl = sessionController.sessionImpl;
                    ClientInfo clientInfo = keyPress.client;
                    sessionImpl.dispatch(1, new KeyDispatchCommand(sessionImpl, 8), clientInfo, true);
                }
                keyDispatchTask.pendingPress = null;
                return;
            // Kind 17 reads only the first and third fields. Unless the controller is released,
            // the task is posted to or run on the controller's handler.
            case 17:
                SessionController sessionController2 = (SessionController) this.first;
                PendingTask pendingTask = (PendingTask) this.third;
                if (!sessionController2.isReleased()) {
                    IconCache.postOrRun(sessionController2.handler, pendingTask);
                    return;
                }
                return;
            // Kind 18 unpacks the pair as window index and period id and forwards the data to the
            // owner's event sink.
            case 18:
                DispatcherHandle dispatcherHandle = (DispatcherHandle) this.first;
                android.util.Pair pair2 = (android.util.Pair) this.second;
                MediaData mediaData2 = (MediaData) this.third;
                ((EventForwarder) dispatcherHandle.owner.eventSink).onData((Integer) pair2.first, (PeriodId) pair2.second, mediaData2);
                return;
            // Kind 19 is the error counterpart of kind 18, with the same pair layout.
            case 19:
                DispatcherHandle dispatcherHandle2 = (DispatcherHandle) this.first;
                android.util.Pair pair3 = (android.util.Pair) this.second;
                Exception exc2 = (Exception) this.third;
                ((EventForwarder) dispatcherHandle2.owner.eventSink).onError((Integer) pair3.first, (PeriodId) pair3.second, exc2);
                return;
            // Kind 20 pairs each registration's descriptor name with its entries, in list order,
            // adds all the pairs to the given map, and passes that same map to the callback.
            case 20:
                LinkedHashMap linkedHashMap2 = (LinkedHashMap) this.first;
                Iterable<Registration> iterable = (List) this.second;
                ResultCallback resultCallback = (ResultCallback) this.third;
                // The list size presizes the array, with 10 passed as the default.
                ArrayList arrayList = new ArrayList(CollectionSizes.sizeOrDefault(iterable, 10));
                for (Registration registration : iterable) {
                    String name = registration.descriptor().name();
                    List entries = StringUtils.entriesOf(registration);
                    arrayList.add(new Pair(name, entries));
                }
                MapUtils.putAll(linkedHashMap2, arrayList);
                resultCallback.invoke(linkedHashMap2);
                return;
            // Kind 21 removes every download in the index except the kept item, matched by id, and
            // then refreshes the notifier's listener.
            case 21:
                DownloadIndexHolder indexHolder = (DownloadIndexHolder) this.first;
                DownloadCoordinator coordinator = (DownloadCoordinator) this.second;
                DownloadItem keptItem = (DownloadItem) this.third;
                DownloadIndex downloadIndex = indexHolder.index;
                Iterable iterable2 = ResultThrower.keysOf(downloadIndex);
                ArrayList arrayList2 = new ArrayList();
                Iterator it2 = iterable2.iterator();
                while (it2.hasNext()) {
                    DownloadItem item = downloadIndex.get((String) it2.next());
                    // Keys whose lookup returns null are skipped rather than removed.
                    if (item != null) {
                        arrayList2.add(item);
                    }
                }
                ArrayList arrayList3 = new ArrayList();
                Iterator it3 = arrayList2.iterator();
                while (it3.hasNext()) {
                    Object next = it3.next();
                    DownloadItem item2 = (DownloadItem) next;
                    // With keptItem null, the comparison is against null, so every item with a
                    // non-null id is removed.
                    if (!item2.id.equals(keptItem != null ? keptItem.id : null)) {
                        arrayList3.add(next);
                    }
                }
                DownloadsManager downloadsManager = coordinator.downloadsManager;
                Iterator it4 = arrayList3.iterator();
                while (it4.hasNext()) {
                    downloadsManager.remove((DownloadItem) it4.next());
                }
                DownloadNotifier notifier = coordinator.notifier;
                ((RefreshListener) notifier.listener).refresh();
                return;
            // Kind 22 waits for the opt-in future and then scans for native crashes. A null future
            // skips the scan with a log message.
            case 22:
                NativeCrashScanner scanner = (NativeCrashScanner) this.first;
                Future future = (Future) this.second;
                ScanTarget scanTarget = (ScanTarget) this.third;
                AnalyticsConfig scanConfig = scanner.config;
                if (future != null) {
                    try {
                        // Waits at most 5 seconds. A timeout is caught by the Throwable branch
                        // below and skips the scan like any other wait failure.
                        future.get(5L, TimeUnit.SECONDS);
                    } catch (InterruptedException unused) {
                        // Restores the interrupt flag that get cleared, so code further up the
                        // thread still sees the interrupt.
                        Thread.currentThread().interrupt();
                        scanConfig.logger.log("Native crash scan skipped until the opt-in is recorded.");
                        return;
                    } catch (Throwable waitFailure) {
                        LogFormat.logError("Waiting for the opt-in to be recorded failed: ", waitFailure, '.', scanConfig.logger);
                        scanConfig.logger.log("Native crash scan skipped until the opt-in is recorded.");
                        return;
                    }
                }
                if (future != null) {
                    try {
                        // Age of the scan window is the time source's current time minus the
                        // scanner's start time, in the milliseconds that currentTimeMillis
                        // returns.
                        long scanAge = scanConfig.timeSource.currentTimeMillis() - ((Number) scanner.startTime.invoke()).longValue();
                        try {
                            scanner.scan(scanTarget, new CrashFileFilter(scanner.context, 0), scanAge);
                            return;
                        } finally {
                            // finishScan runs even when scan throws. That throw is then logged by
                            // the outer catch and not rethrown.
                            scanner.finishScan();
                        }
                    } catch (Throwable scanFailure) {
                        LogFormat.logError("Native crash scan failed: ", scanFailure, '.', scanConfig.logger);
                        return;
                    }
                } else {
                    scanConfig.logger.log("Native crash scan skipped until the opt-in is recorded.");
                    return;
                }
            // Kind 23 re-enables push registration for a stored subscription whose app id is in
            // the set. The finally block calls the completion callback on every path, including
            // the early returns and any exception.
            case 23:
                PushRegistrar pushRegistrar = (PushRegistrar) this.first;
                Set set = (Set) this.second;
                CompletionCallback completionCallback = (CompletionCallback) this.third;
                try {
                    PushSubscription subscription = pushRegistrar.loadSubscription();
                    if (subscription == null) {
                        return;
                    }
                    if (!set.contains(subscription.appId())) {
                        return;
                    }
                    // A blocked subscription is stored without its block reason before re-registering.
                    if (subscription.blockReason() != null) {
                        // The cleared copy becomes the in-memory subscription before the disk
                        // write, so it stays in effect even when writing fails.
                        PushSubscription cleared = pushRegistrar.subscription = PushSubscription.withBlockReason(subscription, null);
                        File file = (File) pushRegistrar.subscriptionFile.getValue();
                        // Without a file location the cleared copy is kept only in memory.
                        if (file != null) {
                            try {
                                File parentFile = file.getParentFile();
                                if (parentFile != null) {
                                    // Creates any missing parent directories so the stream can
                                    // open the file.
                                    parentFile.mkdirs();
                                }
                                FileOutputStream fileOutputStream = new FileOutputStream(file);
                                try {
                                    JsonSerializer serializer = pushRegistrar.config.serializer();
                                    Charset charset = TextEncoding.CHARSET;
                                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, charset);
                                    // The writer is never closed, only the file stream, so the
                                    // flush below is what moves the buffered characters into the
                                    // file.
                                    Writer bufferedWriter = new BufferedWriter(outputStreamWriter, 8192);
                                    serializer.delegate.write(cleared, new PushSubscriptionType().type, bufferedWriter);
                                    bufferedWriter.flush();
                                } catch (Throwable writeFailure) {
                                    // On a failed write the stream is closed with that failure
                                    // attached and the failure is rethrown to the outer catch,
                                    // which only logs it.
                                    StreamUtils.closeFinally(fileOutputStream, writeFailure);
                                    throw writeFailure;
                                }
                                fileOutputStream.close();
                            } catch (Throwable persistFailure) {
                                pushRegistrar.config.logger.log("Failed to persist push subscription: " + persistFailure + ".");
                            }
                        }
                    }
                    // Clears the retry and failure state so registration starts fresh rather than
                    // waiting out an earlier backoff.
                    pushRegistrar.retryCount = 0;
                    pushRegistrar.nextRetryAt = 0L;
                    pushRegistrar.registering = false;
                    pushRegistrar.registrationFailed = false;
                    pushRegistrar.config.logger.log("Push app_id " + subscription.appId() + " became registerable; re-registering.");
                    pushRegistrar.register(true);
                    return;
                } finally {
                    completionCallback.invoke();
                }
            // Kind 24 brings recording in line with the settings for the given key. A disabled
            // recorder, missing settings, remote recording off, or triggers that say not to record
            // all stop a running recording.
            case 24:
                SessionRecorder sessionRecorder = (SessionRecorder) this.first;
                RecordingSettings recordingSettings = (RecordingSettings) this.second;
                String recordingKey = (String) this.third;
                if (!sessionRecorder.isEnabled()) {
                    if (sessionRecorder.recording) {
                        sessionRecorder.stopRecording(false);
                        return;
                    }
                    return;
                }
                if (recordingSettings != null && recordingSettings.remoteEnabled) {
                    if (recordingSettings.hasTriggers() && !recordingSettings.evaluate(recordingKey).getShouldRecord()) {
                        if (sessionRecorder.recording) {
                            sessionRecorder.stopRecording(false);
                            return;
                        }
                        return;
                    }
                    // An active key always restarts recording, stopping first if it is already
                    // running. An inactive key stops a running recording and never starts one.
                    boolean keyActive = recordingSettings.isActiveFor(recordingKey);
                    boolean recording = sessionRecorder.recording;
                    if (keyActive) {
                        if (recording) {
                            sessionRecorder.stopRecording(false);
                        }
                        sessionRecorder.startRecording(false);
                        return;
                    } else if (recording) {
                        sessionRecorder.stopRecording(false);
                        return;
                    } else {
                        return;
                    }
                }
                if (sessionRecorder.recording) {
                    sessionRecorder.stopRecording(false);
                    return;
                }
                return;
            // Kind 25 asks the recorder to capture the view for the given request.
            case 25:
                ((SessionRecorder) this.first).capture((View) this.second, (CaptureRequest) this.third);
                return;
            // Kind 26 removes the draw listener, and the layout listener when there is one, from
            // the view's tree observer. A view that is not attached is left alone, and removal
            // failures are logged, not thrown.
            case 26:
                View view2 = (View) this.first;
                ViewListeners viewListeners = (ViewListeners) this.second;
                SessionRecorder sessionRecorder2 = (SessionRecorder) this.third;
                if (ConfigRegistry.isAttached(view2)) {
                    try {
                        ViewTreeObserver viewTreeObserver = view2.getViewTreeObserver();
                        if (viewTreeObserver != null) {
                            viewTreeObserver.removeOnDrawListener(viewListeners.drawListener);
                        }
                        LayoutListener layoutListener = viewListeners.layoutListener;
                        if (layoutListener != null) {
                            ViewTreeObserver viewTreeObserver2 = view2.getViewTreeObserver();
                            if (viewTreeObserver2 != null) {
                                viewTreeObserver2.removeOnGlobalLayoutListener(layoutListener);
                            }
                        }
                        return;
                    } catch (Throwable removeFailure) {
                        LogFormat.logError("Removing the viewTreeObserver failed: ", removeFailure, '.', sessionRecorder2.config.logger);
                        return;
                    }
                } else {
                    return;
                }
            // Kind 27 routes one replay event. With an active recorder, an event that
            // dispatchIfReady does not accept is written to the buffer store. Without one, it may
            // be queued in memory instead.
            case 27:
                ReplayEventBuffer replayEventBuffer = (ReplayEventBuffer) this.first;
                PostHogEvent postHogEvent = (PostHogEvent) this.second;
                Integer num = (Integer) this.third;
                Holder recorderHolder = replayEventBuffer.recorderHolder;
                if (recorderHolder != null && recorderHolder.isActive()) {
                    if (replayEventBuffer.dispatchIfReady(postHogEvent, num)) {
                        return;
                    }
                    // A missing window id is taken from the recorder after refreshing its window.
                    // It stays null when there is no holder.
                    if (num == null) {
                        Holder recorderHolder2 = replayEventBuffer.recorderHolder;
                        if (recorderHolder2 != null) {
                            SessionRecorder recorder = (SessionRecorder) recorderHolder2.value;
                            recorder.refreshWindow();
                            num = recorder.windowId.get();
                        } else {
                            num = null;
                        }
                    }
                    ReplayBufferStore store = replayEventBuffer.store;
                    try {
                        // Each buffered event gets its own file named by a fresh id plus .event.
                        // The name is added to the store's list only after the write and close
                        // both succeed, so a failed write never enters the list.
                        String eventFileName = Ids.next() + ".event";
                        FileOutputStream fileOutputStream2 = new FileOutputStream(new File((File) store.directory, eventFileName));
                        try {
                            JsonSerializer serializer2 = ((AnalyticsConfig) store.config).serializer();
                            Charset charset2 = TextEncoding.CHARSET;
                            OutputStreamWriter outputStreamWriter2 = new OutputStreamWriter(fileOutputStream2, charset2);
                            Writer bufferedWriter2 = new BufferedWriter(outputStreamWriter2, 8192);
                            serializer2.delegate.write(postHogEvent, new ReplayEventType().type, bufferedWriter2);
                            bufferedWriter2.flush();
                        } catch (Throwable writeFailure) {
                            StreamUtils.closeFinally(fileOutputStream2, writeFailure);
                            throw writeFailure;
                        }
                        fileOutputStream2.close();
                        // The store's file name list is guarded by its lock.
                        synchronized (store.lock) {
                            ((ArrayList) store.fileNames).add(eventFileName);
                        }
                    } catch (Throwable bufferFailure) {
                        ((AnalyticsConfig) store.config).logger.log("Could not write replay buffer file: " + bufferFailure);
                    }
                    // Keeps the buffer's first non-null window id. Later events do not overwrite
                    // it.
                    synchronized (replayEventBuffer.lock) {
                        Integer num2 = replayEventBuffer.windowId;
                        replayEventBuffer.windowId = num2 != null ? num2 : num;
                    }
                    // Depth is the store's size after this write, as read here.
                    replayEventBuffer.config.logger.log("Buffered replay event '" + postHogEvent.getEvent() + "'. Buffer depth: " + replayEventBuffer.store.size());
                    Holder recorderHolder3 = replayEventBuffer.recorderHolder;
                    if (recorderHolder3 != null) {
                        SessionRecorder recorder3 = (SessionRecorder) recorderHolder3.value;
                        boolean flushing;
                        synchronized (recorder3.stateLock) {
                            flushing = recorder3.flushing;
                        }
                        // The flushing flag is read under the recorder's state lock. A flush
                        // starts only when the recorder is recording and not already flushing.
                        if (flushing || !recorder3.recording) {
                            return;
                        }
                        recorder3.flush(replayEventBuffer);
                        return;
                    }
                    return;
                }
                // With no recorder, or a recorder that is recording, the event is queued in memory
                // when dispatch does not take it. A recorder that is not recording drops the
                // event.
                Holder recorderHolder4 = replayEventBuffer.recorderHolder;
                if ((recorderHolder4 == null || ((SessionRecorder) recorderHolder4.value).recording) && !replayEventBuffer.dispatchIfReady(postHogEvent, num)) {
                    replayEventBuffer.pendingEvents.add(postHogEvent);
                    return;
                }
                return;
            // Kind 28 starts a session through the analytics plugin module's static method with
            // the id, the promise and the module.
            case 28:
                PosthogReactNativePluginModule.startSession((String) this.first, (Promise) this.second, (PosthogReactNativePluginModule) this.third);
                return;
            // Reached by every kind outside 0 to 28. It sets the source on the selector manager
            // from the two views.
            default:
                PseudoSelectorManager.setSource((PseudoSelectorManager) this.first, (View) this.second, (View) this.third);
                return;
        }
    }
}
