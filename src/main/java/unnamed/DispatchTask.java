/*
 * Packs an integer kind and five untyped slots into a Function0, so deferred work can be passed
 * around as one no-argument callable. Each constructor only fills the slots. invoke switches on
 * kind, casts the slots back to the types that branch expects, and does the work: forwarding a
 * task, calling a module function through a promise, queuing a keyed or posted request, tracking
 * analytics activity and person-property hashes, rendering a survey, writing a cache update, or
 * syncing cached attributes. Any kind other than 0 through 6 runs the attribute-sync branch, which
 * the first constructor selects with kind 7. A mismatch between kind and slot types only surfaces
 * as a ClassCastException when invoke runs.
 */
package unnamed;

import com.posthog.PostHogEvent;
import com.posthog.surveys.PostHogDisplaySurvey;

import expo.modules.kotlin.exception.CodedException;
import expo.modules.kotlin.exception.UnexpectedException;
import expo.modules.kotlin.jni.PromiseImpl;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DispatchTask implements Function0 {
    /**
     * Selects the branch of invoke and so decides how every other field is cast; the same slot
     * holds different types for different kinds.
     */
    public final int kind;
    /**
     * The five slots change meaning with kind: in kind 2 payload and callback are the two request
     * keys, while in kind 4 payload is the previous person-properties hash and callback the
     * analytics state.
     */
    public final Object callback;
    public final Object extra;
    public final Object listener;
    public final Object owner;
    public final Object payload;

    /**
     * Builds the attribute-sync task. Kind 7 has no case of its own, so invoke sends it to the
     * default branch. A null onComplete is tolerated when nothing needs syncing.
     */
    public DispatchTask(AttributesSyncer syncer, Function0 onComplete, RequestDelay delay, Function2 onResult, String label) {
        this.kind = 7;
        this.owner = syncer;
        this.callback = onComplete;
        this.extra = delay;
        this.listener = onResult;
        this.payload = label;
    }

    /**
     * The argument order here puts extra before payload, unlike the next constructor, so swapping
     * the two makes invoke cast the wrong object.
     */
    public DispatchTask(Object owner, Object callback, Object extra, Object payload, Object listener, int i) {
        this.kind = i;
        this.owner = owner;
        this.callback = callback;
        this.extra = extra;
        this.payload = payload;
        this.listener = listener;
    }

    /**
     * Same slots as the constructor above, but payload comes before extra and is typed String.
     */
    public DispatchTask(Object owner, Object callback, String payload, Serializable extra, Object listener, int i) {
        this.kind = i;
        this.owner = owner;
        this.callback = callback;
        this.payload = payload;
        this.extra = extra;
        this.listener = listener;
    }

    /**
     * Typed for the coordinator kinds: in kind 2 payload and callback are the two keys, and in
     * kind 3 payload is the string given to post and callback the request body.
     */
    public DispatchTask(RequestCoordinator coordinator, String payload, Object callback, Function1 extra, Function2 listener, int i) {
        this.kind = i;
        this.owner = coordinator;
        this.payload = payload;
        this.callback = callback;
        this.extra = extra;
        this.listener = listener;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Every branch returns Unit.INSTANCE except the logging fallback in the default branch,
        // which returns null after Unreachable.raise.
        switch (this.kind) {
            case 0:
                ((TaskHost) this.owner).runTask((Function0) this.callback, (TaskOptions) this.extra, (String) this.payload, (TaskListener) this.listener);
                return Unit.INSTANCE;
            case 1:
                PromiseImpl promise = (PromiseImpl) this.owner;
                ModuleFunction function = (ModuleFunction) this.callback;
                String moduleName = (String) this.payload;
                Object[] args = (Object[]) this.extra;
                CallContext context = (CallContext) this.listener;
                // The inner catch turns any failure into a FunctionCallException carrying the
                // function and module names; the outer catch reports it through the promise unless
                // promise.wasSettled is set, in which case it is rethrown unchanged.
                try {
                    try {
                        function.call(args, promise, context);
                    } catch (Throwable throwable) {
                        CodedException codedException = throwable instanceof CodedException ? (CodedException) throwable : new UnexpectedException(throwable);
                        throw new FunctionCallException(function.name, moduleName, codedException);
                    }
                } catch (Throwable callError) {
                    if (!promise.wasSettled.get()) {
                        promise.reject(callError instanceof CodedException ? (CodedException) callError : new UnexpectedException(callError));
                    } else {
                        throw rethrow(callError);
                    }
                }
                return Unit.INSTANCE;
            case 2:
                RequestCoordinator coordinator = (RequestCoordinator) this.owner;
                // Both strings form the request key, payload first; the same pair goes to the
                // wrapped callback and to the pending request.
                String[] keys = {(String) this.payload, (String) this.callback};
                ErrorCallback errorCallback = (ErrorCallback) this.extra;
                ResultCallback resultCallback = (ResultCallback) this.listener;
                PurchaseSyncEngine deduplicator = coordinator.deduplicator;
                // Wraps the caller's result callback with the coordinator and both keys before
                // queuing, paired with the unchanged error callback.
                ResultCallback wrappedCallback = new ResultCallback(coordinator, resultCallback, (String) this.payload, (String) this.callback, 8);
                RequestDelay noDelay = RequestDelay.NONE;
                List keyList = CollectionUtils.toList(keys);
                PendingRequest request = new PendingRequest((String) this.payload, (String) this.callback, deduplicator, keyList, 1);
                // Holds the deduplicator's monitor while its requests and callbacks collections
                // are passed to enqueue, so other code synchronizing on the same object cannot
                // interleave; the request is queued with no delay.
                synchronized (deduplicator) {
                    deduplicator.enqueue(deduplicator.requests, request, deduplicator.callbacks, keyList, new Pair(wrappedCallback, errorCallback), noDelay);
                }
                return Unit.INSTANCE;
            case 3:
                RequestCoordinator requestCoordinator = (RequestCoordinator) this.owner;
                // The failure callback goes both into the response wrapper and directly to post,
                // while success is reached only through the wrapper built with the coordinator and
                // the same payload string.
                requestCoordinator.client.post((String) this.payload, (RequestPayload) this.callback, new ResponseCallback(requestCoordinator, (String) this.payload, (SuccessCallback) this.listener, (FailureCallback) this.extra), (FailureCallback) this.extra);
                return Unit.INSTANCE;
            case 4:
                BooleanHolder trackActivity = (BooleanHolder) this.owner;
                PostHogState client = (PostHogState) this.callback;
                String lastPropertiesHash = (String) this.payload;
                String eventName = (String) this.extra;
                PostHogEvent event = (PostHogEvent) this.listener;
                // When activity tracking is on, the current time is stored as the last activity
                // under sessionLock; a configured time source takes precedence over the system
                // clock.
                if (trackActivity.value) {
                    synchronized (client.sessionLock) {
                        AnalyticsConfig config = client.config;
                        TimeSource timeSource;
                        long now;
                        if (config != null && (timeSource = config.timeSource) != null) {
                            now = timeSource.currentTimeMillis();
                        } else {
                            now = System.currentTimeMillis();
                        }
                        client.lastActivityTime = now;
                    }
                }
                // A null previous hash skips the whole person-properties comparison, including the
                // personLock section.
                if (lastPropertiesHash != null) {
                    Map<String, Object> options = event.getOptions();
                    // The option key wins and the event property $process_person_profile is read
                    // only when the option is absent. Example: option false and property true
                    // gives false, so no hash is computed.
                    Object processPersonProfile = options != null ? options.get("process_person_profile") : null;
                    if (processPersonProfile == null) {
                        Map<String, Object> properties = event.getProperties();
                        processPersonProfile = properties != null ? properties.get("$process_person_profile") : null;
                    }
                    // Hashing runs only for a non-empty previous hash, an event whose name equals
                    // eventName, and a profile flag that is absent or exactly Boolean.TRUE; the
                    // string "true" does not count.
                    if ((!lastPropertiesHash.equals("")) && ObjectUtils.areEqual(event.getEvent(), eventName) && (processPersonProfile == null || processPersonProfile.equals(Boolean.TRUE))) {
                        Map<String, Object> properties2 = event.getProperties();
                        Object setProperties = properties2 != null ? properties2.get("$set") : null;
                        Object setOnceProperties = properties2 != null ? properties2.get("$set_once") : null;
                        Object propertiesHash = null;
                        // If $set or $set_once is present but not a Map, no hash is computed and
                        // propertiesHash stays null.
                        if ((setProperties == null || (setProperties instanceof Map)) && (setOnceProperties == null || (setOnceProperties instanceof Map))) {
                            String distinctId = event.getDistinctId();
                            Map setMap = (Map) setProperties;
                            Map setOnceMap = (Map) setOnceProperties;
                            try {
                                // Empty maps become null, so an event with an empty $set and one
                                // with no $set give the same input; the TreeMap copies iterate in
                                // key order whatever order the event's maps used.
                                TreeMap sortedSet = (setMap != null && !setMap.isEmpty()) ? MapUtils.toSortedMap(setMap) : null;
                                TreeMap sortedSetOnce = (setOnceMap != null && !setOnceMap.isEmpty()) ? MapUtils.toSortedMap(setOnceMap) : null;
                                Pair[] pairs = {
                                    new Pair<>("distinct_id", distinctId),
                                    new Pair<>("userPropertiesToSet", sortedSet),
                                    new Pair<>("userPropertiesToSetOnce", sortedSetOnce)
                                };
                                // The outer map is a TreeMap too, so its three keys also reach the
                                // hasher in a fixed order.
                                TreeMap treeMap = new TreeMap();
                                MapUtils.putAll(treeMap, pairs);
                                AnalyticsConfig analyticsConfig = client.config;
                                if (analyticsConfig != null) {
                                    // Without a config or a hasher, propertiesHash stays null.
                                    PropertiesHasher hasher = analyticsConfig.hasher();
                                    if (hasher != null) {
                                        propertiesHash = hasher.hash(treeMap);
                                    }
                                }
                            } catch (Throwable hashError) {
                                // Any failure while sorting or hashing is logged through the
                                // config's logger when both exist and is otherwise swallowed,
                                // leaving propertiesHash null.
                                AnalyticsConfig analyticsConfig2 = client.config;
                                if (analyticsConfig2 != null) {
                                    AnalyticsLogger logger = analyticsConfig2.logger;
                                    if (logger != null) {
                                        LogFormat.logError("Failed to hash person properties for deduplication: ", hashError, '.', logger);
                                    }
                                }
                            }
                        }
                        ObjectUtils.areEqual(propertiesHash, lastPropertiesHash);
                    }
                    synchronized (client.personLock) {
                    }
                }
                return Unit.INSTANCE;
            case 5:
                SurveysIntegration surveys = (SurveysIntegration) this.owner;
                surveys.delegate().renderSurvey((PostHogDisplaySurvey) this.callback, (SurveyShownCallback) this.extra, (DualCallback) this.payload, (SurveyClosedCallback) this.listener);
                return Unit.INSTANCE;
            case 6:
                // Writes the update into the cache first, then hands the same UpdateResult to the
                // observer held in the listener slot, so the observer sees it after the write.
                CacheWriter cacheWriter = (CacheWriter) this.owner;
                cacheWriter.update((Date) this.callback, (Set) this.extra, (Set) this.extra, (UpdateResult) this.payload);
                ((UpdateResult) this.payload).getClass();
                ((ResultObserver) ((ResultHolder) this.listener).target).onResult.invoke((UpdateResult) this.payload);
                return Unit.INSTANCE;
            default:
                // Collects unsynced attributes per user, then posts one request per user, or
                // finishes at once when there is nothing to send.
                AttributesSyncer syncer = (AttributesSyncer) this.owner;
                Function0 onComplete = (Function0) this.callback;
                RequestDelay requestDelay = (RequestDelay) this.extra;
                Function2 onResult = (Function2) this.listener;
                String label = (String) this.payload;
                AttributesCache cache = (AttributesCache) syncer.cache;
                LinkedHashMap unsyncedByUser;
                // Reads and filters under the cache's monitor, so other code synchronizing on the
                // cache cannot change it between the read and the filtering; the network work
                // below runs after the lock is released.
                synchronized (cache) {
                    Map allAttributes = cache.readAllAttributes();
                    LinkedHashMap linkedHashMap = new LinkedHashMap(MapUtils.capacityFor(allAttributes.size()));
                    for (Map.Entry entry : (Set<Map.Entry>) allAttributes.entrySet()) {
                        linkedHashMap.put(entry.getKey(), AttributesCache.unsyncedAttributes((String) entry.getKey(), (Map) entry.getValue()));
                    }
                    unsyncedByUser = new LinkedHashMap();
                    for (Map.Entry entry2 : (Set<Map.Entry>) linkedHashMap.entrySet()) {
                        // Users whose unsynced map is empty are dropped, and the rest keep their
                        // insertion order.
                        if (!((Map) entry2.getValue()).isEmpty()) {
                            unsyncedByUser.put(entry2.getKey(), entry2.getValue());
                        }
                    }
                }
                Map map3 = unsyncedByUser;
                LinkedHashMap linkedHashMap2 = new LinkedHashMap();
                for (Map.Entry entry3 : (Set<Map.Entry>) map3.entrySet()) {
                    // Blank user IDs are dropped outside the lock. Example: unsynced {a: {x}, b:
                    // {}, " ": {y}} loses b above and " " here, so only a is sent and size is 1.
                    if (!StringUtils.isBlank((String) entry3.getKey())) {
                        linkedHashMap2.put(entry3.getKey(), entry3.getValue());
                    }
                }
                Map<String, ? extends Map<String, String>> attributesByAppUserID = linkedHashMap2;
                // With nothing to send, a debug-category message is logged and onComplete, if
                // present, runs once; no request is made.
                if (attributesByAppUserID.isEmpty()) {
                    LogEvent category = LogEvent.DEBUG;
                    MessageSupplier message = new MessageSupplier(category, 3);
                    // Error branches log unconditionally. The other branches log only when
                    // LogConfig.level is at or below the branch level, so the message is built
                    // only then. An ordinal outside the table reaches Unreachable.fail.
                    switch (LogEventSwitchMap.caseByOrdinal[category.ordinal()]) {
                        case 1: {
                            LogLevel level = LogLevel.DEBUG;
                            Logger2 handler = Logs.handler;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                handler.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                            }
                            break;
                        }
                        case 2:
                            Logs.handler.error((String) message.invoke(), null);
                            break;
                        case 3: {
                            LogLevel level = LogLevel.WARN;
                            Logger2 handler = Logs.handler;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                handler.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                            }
                            break;
                        }
                        case 4: {
                            LogLevel level = LogLevel.INFO;
                            Logger2 handler = Logs.handler;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                handler.info(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                            }
                            break;
                        }
                        case 5: {
                            LogLevel level = LogLevel.DEBUG;
                            Logger2 handler = Logs.handler;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                handler.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                            }
                            break;
                        }
                        case 6:
                            Logs.handler.error((String) message.invoke(), null);
                            break;
                        case 7: {
                            LogLevel level = LogLevel.INFO;
                            Logger2 handler = Logs.handler;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                handler.info(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                            }
                            break;
                        }
                        case 8: {
                            LogLevel level = LogLevel.DEBUG;
                            Logger2 handler = Logs.handler;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                handler.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                            }
                            break;
                        }
                        case 9: {
                            LogLevel level = LogLevel.DEBUG;
                            Logger2 handler = Logs.handler;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                handler.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                            }
                            break;
                        }
                        case 10: {
                            LogLevel level = LogLevel.WARN;
                            Logger2 handler = Logs.handler;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                handler.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                            }
                            break;
                        }
                        case 11: {
                            LogLevel level = LogLevel.WARN;
                            Logger2 handler = Logs.handler;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                handler.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                            }
                            break;
                        }
                        case 12:
                            Logs.handler.error((String) message.invoke(), null);
                            break;
                        case 13: {
                            LogLevel level = LogLevel.WARN;
                            Logger2 handler = Logs.handler;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                handler.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                            }
                            break;
                        }
                        case 14:
                            Logs.handler.error((String) message.invoke(), null);
                            break;
                        default:
                            Unreachable.raise();
                            return null;
                    }
                    if (onComplete != null) {
                        onComplete.invoke();
                    }
                    return Unit.INSTANCE;
                }
                // Every per-user success and failure callback receives the same SyncCounter and
                // the total size, which is fixed before any request is queued.
                int size = attributesByAppUserID.size();
                SyncCounter counter = new SyncCounter();
                for (Map.Entry<String, ? extends Map<String, String>> entry4 : attributesByAppUserID.entrySet()) {
                    String appUserID = entry4.getKey();
                    Map<String, String> attributes = entry4.getValue();
                    BackendProvider provider = (BackendProvider) syncer.backendProvider;
                    // The cached string map is converted to backend form and sent as the single
                    // "attributes" entry of the body, addressed to the user's endpoint.
                    Map backendAttributes = AttributeConversions.toBackendAttributes(attributes);
                    AttributesSyncSuccess onSuccess = new AttributesSyncSuccess(syncer, appUserID, attributes, onResult, label, counter, onComplete, size);
                    AttributesSyncFailure onFailure = new AttributesSyncFailure(syncer, appUserID, attributes, onResult, counter, onComplete, size);
                    Backend backend = (Backend) provider.backend;
                    UserEndpoint endpoint = new UserEndpoint(appUserID);
                    Map body = MapUtils.mapOf(new Pair<>("attributes", backendAttributes));
                    CallbackWrapper failureWrapper = new CallbackWrapper(26, onFailure);
                    DualCallback callbacks = new DualCallback(onSuccess, 12, onFailure);
                    // Each request goes through the backend's dispatcher with the delay given at
                    // construction; onFailure is reachable both through the CallbackWrapper and
                    // through the DualCallback.
                    Backend.enqueue(new PostAttributesRequest(backend, endpoint, body, appUserID, failureWrapper, callbacks), (RequestDispatcher) backend.dispatcher, requestDelay);
                }
                return Unit.INSTANCE;
        }
    }

    // Rethrows any throwable unchanged, including checked ones.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // Declared to return RuntimeException so a caller can write throw rethrow(e) and the
        // compiler treats the branch as ending; the cast to T is erased, so checked exceptions
        // pass through without wrapping.
        throw (T) throwable;
    }
}
