/*
 * Wraps several unrelated one-argument callbacks in one Function1: the constructor records a kind,
 * and invoke switches on it to pick the behaviour. Each kind gives the four stored fields a
 * different meaning: a purchase client, a render supplier or a sync controller for context, and a
 * user id, paint or second callback for appUserId. Kind 3 reconciles a map of product ids to
 * purchase records against a shared cache, holding the cache lock for three separate steps. It
 * then hands the records that still need syncing to a billing data source, or asks a flow client
 * to sync pending ids when none remain.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PurchaseSyncHandler implements Function1 {
    /**
     * Selects the invoke branch: 0 to 4 have their own cases, and any other value falls to the
     * sync-engine default branch.
     */
    public final int kind;
    /**
     * Primary collaborator for the chosen kind; invoke casts it to a different type in each
     * branch.
     */
    public final Object context;
    public final boolean flag;
    /**
     * Despite its name, this holds a String only for kinds 2 and 3; the other branches cast it to
     * a Function1, RenderPaint, Function0 or SyncOptions.
     */
    public final Object appUserId;
    public final Object callback;

    /**
     * Builds a kind 3 handler, whose invoke runs syncPurchases with the string as the app user id
     * and the Function1 as the final result callback.
     */
    public PurchaseSyncHandler(PurchasesContext context, String str, Function1 function1, boolean flag) {
        this.kind = 3;
        this.context = context;
        this.flag = flag;
        this.appUserId = str;
        this.callback = function1;
    }

    // Logs a lazily built message at the level the event maps to; returns false when the event has no mapping
    private static boolean logEvent(LogEvent event, Function0 message) {
        // The switch map turns the event's ordinal into a case number; cases 1, 5, 8 and 9 log at
        // debug, 3, 10, 11 and 13 at warn, 4 and 7 at info. Only these three levels compare
        // against the configured level first, so the message supplier runs only when the text will
        // actually be logged.
        switch (LogEventSwitchMap.caseByOrdinal[event.ordinal()]) {
            case 1:
            case 5:
            case 8:
            case 9: {
                LogLevel level = LogLevel.DEBUG;
                Logger2 handler = Logs.handler;
                if (LogConfig.level.compareTo(level) <= 0) {
                    String prefix = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                    String text = (String) message.invoke();
                    handler.debug(prefix, text);
                }
                return true;
            }
            case 2:
            case 6:
            case 12:
            case 14:
                // Error events skip the level check, so the message is always built and sent.
                Logs.handler.error((String) message.invoke(), null);
                return true;
            case 3:
            case 10:
            case 11:
            case 13: {
                LogLevel level = LogLevel.WARN;
                Logger2 handler = Logs.handler;
                if (LogConfig.level.compareTo(level) <= 0) {
                    handler.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                }
                return true;
            }
            case 4:
            case 7: {
                LogLevel level = LogLevel.INFO;
                Logger2 handler = Logs.handler;
                if (LogConfig.level.compareTo(level) <= 0) {
                    handler.info(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                }
                return true;
            }
            default:
                // Unmapped events return false, and callers treat that by returning null instead
                // of continuing.
                FailureHandler.noBranchMatched();
                return false;
        }
    }

    private final Object syncPurchases(Object obj) {
        PurchasesContext contextVal = (PurchasesContext) this.context;
        boolean syncMode = this.flag;
        String userId = (String) this.appUserId;
        Function1 resultCallback = (Function1) this.callback;
        Map purchaseMap = (Map) obj;
        // Throws NullPointerException if the incoming map is null, before any logging or cache
        // work.
        purchaseMap.getClass();

        for (Map.Entry entry : (Set<Map.Entry>) purchaseMap.entrySet()) {
            String productId = (String) entry.getKey();
            PurchaseRecord record = (PurchaseRecord) entry.getValue();
            LogEvent event = LogEvent.DEBUG;
            // Returning null here stops the whole sync midway, with the cache untouched and no
            // callback invoked.
            if (!logEvent(event, new LogMessageSupplier(event, record, productId, 11))) {
                return null;
            }
        }

        PurchasesCache cacheInstance = (PurchasesCache) contextVal.cache;
        Set productIds = purchaseMap.keySet();
        // First locked step: prune the cache to products still present in the incoming map, so
        // cache {a, b, c} with input keys {a, c} becomes {a, c}.
        synchronized (cacheInstance) {
            productIds.getClass();
            LogEvent event = LogEvent.DEBUG;
            MessageSupplier message = new MessageSupplier(event, 21);
            switch (LogEventSwitchMap.caseByOrdinal[event.ordinal()]) {
                case 1:
                case 5:
                case 8:
                case 9: {
                    LogLevel level = LogLevel.DEBUG;
                    Logger2 handler = Logs.handler;
                    if (LogConfig.level.compareTo(level) <= 0) {
                        String prefix = "[Purchases] - " + level.name();
                        String text = (String) message.invoke();
                        handler.debug(prefix, text);
                    }
                    break;
                }
                case 2:
                case 6:
                case 12:
                case 14:
                    Logs.handler.error((String) message.invoke(), null);
                    break;
                case 3:
                case 10:
                case 11:
                case 13: {
                    LogLevel level = LogLevel.WARN;
                    Logger2 handler = Logs.handler;
                    if (LogConfig.level.compareTo(level) <= 0) {
                        handler.warn("[Purchases] - " + level.name(), (String) message.invoke());
                    }
                    break;
                }
                case 4:
                case 7: {
                    LogLevel level = LogLevel.INFO;
                    Logger2 handler = Logs.handler;
                    if (LogConfig.level.compareTo(level) <= 0) {
                        handler.info("[Purchases] - " + level.name(), (String) message.invoke());
                    }
                    break;
                }
                default:
                    // Unlike logEvent, an unmapped event here throws inside the synchronized
                    // block, which releases the lock and aborts the sync.
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            Map cacheEntries = cacheInstance.getEntries();
            LinkedHashMap filteredEntries = new LinkedHashMap<>();

            for (Map.Entry entry : (Set<Map.Entry>) cacheEntries.entrySet()) {
                if (productIds.contains((String) entry.getKey())) {
                    filteredEntries.put(entry.getKey(), entry.getValue());
                }
            }

            cacheInstance.putEntries(filteredEntries);
        }

        // Runs between the locked steps, so the cache it reads is the one already pruned above.
        List missingRecords = ((PurchasesCache) contextVal.cache).queryMissing(purchaseMap);
        PurchasesCache cacheInstance2 = (PurchasesCache) contextVal.cache;
        Iterable changedEntriesIterable;
        // Second locked step: a record counts as changed only when both the cached and the
        // incoming acknowledged flags are non-null and differ; cached true with incoming false
        // qualifies, while a null cached flag is skipped.
        synchronized (cacheInstance2) {
            Map cacheEntries = cacheInstance2.getEntries();
            LinkedHashMap changedEntries = new LinkedHashMap<>();

            for (Map.Entry entry : (Set<Map.Entry>) purchaseMap.entrySet()) {
                String productId = (String) entry.getKey();
                PurchaseRecord record = (PurchaseRecord) entry.getValue();
                CachedPurchaseInfo cachedInfo = (CachedPurchaseInfo) cacheEntries.get(productId);
                if (cachedInfo != null) {
                    Boolean cachedAcknowledged = cachedInfo.acknowledged;
                    if (cachedAcknowledged != null) {
                        Boolean newAcknowledged = record.acknowledged;
                        if (newAcknowledged != null && !newAcknowledged.equals(cachedAcknowledged)) {
                            changedEntries.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }

            // Copies the changed values while the lock is held, so later iteration does not depend
            // on the live map.
            changedEntriesIterable = CollectionUtils.toCollection((Iterable) changedEntries.values());
        }

        ArrayList productIdsList = new ArrayList<>(CollectionSizes.sizeOrDefault(changedEntriesIterable, 10));

        for (PurchaseRecord record : (Iterable<PurchaseRecord>) changedEntriesIterable) {
            // Stores the base form of each changed product id; these are the keys removed from the
            // copy below.
            productIdsList.add(ProductIdHelper.baseProductId(record.productId));
        }

        Iterable changedProductIds = (Iterable) CollectionUtils.toSet(productIdsList);
        // Works on a copy because removing through keySet removes entries from the backing map,
        // and purchaseMap is still needed later for the pending scan.
        LinkedHashMap purchaseMapCopy = new LinkedHashMap<>(purchaseMap);
        Collection keyCollection = (Collection) purchaseMapCopy.keySet();
        keyCollection.getClass();
        boolean isCollection = changedProductIds instanceof Collection;
        // removeAll needs a Collection, so a non-collection iterable is converted first.
        Collection changedProductIdsCollection = isCollection ? (Collection) changedProductIds : CollectionUtils.toCollection(changedProductIds);
        keyCollection.removeAll(changedProductIdsCollection);
        Map finalPurchaseMap = MapUtils.copyOf(purchaseMapCopy);
        PurchasesCache cacheInstance3 = (PurchasesCache) contextVal.cache;
        // Third locked step: update acknowledgement for the remaining purchases, edited on a
        // mutable copy of the cache entries.
        synchronized (cacheInstance3) {
            LinkedHashMap mut = MapUtils.mutableCopy(cacheInstance3.getEntries());
            boolean hasChanges = false;

            for (Map.Entry purchaseEntry : (Set<Map.Entry>) finalPurchaseMap.entrySet()) {
                String productId = (String) purchaseEntry.getKey();
                PurchaseRecord purchaseRecord = (PurchaseRecord) purchaseEntry.getValue();
                CachedPurchaseInfo cachedPurchase = (CachedPurchaseInfo) mut.get(productId);
                if (cachedPurchase != null) {
                    Boolean newAcknowledgement = purchaseRecord.acknowledged;
                    // equalsSafe tolerates a null cached flag, so unlike the changed-entry check,
                    // cached null with incoming true counts as a difference and writes
                    // CachedPurchaseInfo(true).
                    if (newAcknowledgement != null && !ObjectUtils.equalsSafe(cachedPurchase.acknowledged, newAcknowledgement)) {
                        mut.put(productId, new CachedPurchaseInfo(purchaseRecord.acknowledged));
                        hasChanges = true;
                    }
                }
            }

            // The cache is written back only when at least one entry changed.
            if (hasChanges) {
                cacheInstance3.putEntries(mut);
            }
        }

        // Missing records come before changed ones, so when both share a product id the missing
        // record is the one kept.
        ArrayList combinedRecords = CollectionUtils.combine(missingRecords, changedEntriesIterable);
        HashSet seenProductIds = new HashSet<>();
        ArrayList uniqueRecords = new ArrayList<>();

        for (Object record : combinedRecords) {
            // HashSet.add returns false for a product id already seen, which drops later
            // duplicates while keeping the first occurrence's order.
            if (seenProductIds.add(((PurchaseRecord) record).productId)) {
                uniqueRecords.add(record);
            }
        }

        Iterable purchaseValues = (Iterable) purchaseMap.values();
        ArrayList pendingRecords = new ArrayList<>();

        for (Object record : purchaseValues) {
            PurchaseRecord purchaseRecord = (PurchaseRecord) record;
            // Pending ids come from the full incoming map, not from the deduplicated records to
            // sync.
            if (purchaseRecord.state == PurchaseState.PENDING) {
                pendingRecords.add(record);
            }
        }

        ArrayList pendingProductIds = new ArrayList<>(CollectionSizes.sizeOrDefault(pendingRecords, 10));

        for (PurchaseRecord record : (ArrayList<PurchaseRecord>) pendingRecords) {
            pendingProductIds.add(record.productId);
        }

        Set pendingProductIdSet = CollectionUtils.toSet(pendingProductIds);
        // The two requests share every argument but the final 0 or 1 and are handed to both
        // callback wrappers below.
        PurchasesQueryRequest syncRequest1 = new PurchasesQueryRequest(contextVal, userId, syncMode, pendingProductIdSet, resultCallback, 0);
        PurchasesQueryRequest syncRequest2 = new PurchasesQueryRequest(contextVal, userId, syncMode, pendingProductIdSet, resultCallback, 1);
        // With records to sync, the billing data source receives them, and both wrappers share one
        // collectedRecords list; otherwise the code logs and asks the flow client to sync only the
        // pending ids.
        if (!uniqueRecords.isEmpty()) {
            ArrayList collectedRecords = new ArrayList<>();
            BillingDataSource billingDataSource = (BillingDataSource) contextVal.dataSource;
            PurchaseCallbackWrapper successCallback = new PurchaseCallbackWrapper(collectedRecords, contextVal, uniqueRecords, syncRequest1, syncRequest2, 0);
            PurchaseCallbackWrapper errorCallback = new PurchaseCallbackWrapper(collectedRecords, contextVal, uniqueRecords, syncRequest1, syncRequest2, 1);
            billingDataSource.syncUnsynced(uniqueRecords, syncMode, userId, PurchaseType.UNSYNCED_ACTIVE_PURCHASES, false, successCallback, errorCallback);
        } else {
            LogEvent event = LogEvent.DEBUG;
            if (!logEvent(event, new LazyErrorMessage(event, 6))) {
                return null;
            }
            PurchaseFlowClient flowClient = (PurchaseFlowClient) contextVal.flowClient;
            ResultForwarder resultWrapper1 = new ResultForwarder(resultCallback,
                20);
            ResultCallbackWrapper errorWrapper1 = new ResultCallbackWrapper(resultCallback,
                14);
            ResultCallbackWrapper errorWrapper2 = new ResultCallbackWrapper(resultCallback,
                15);
            flowClient.syncRecords(userId, syncMode, pendingProductIdSet, resultWrapper1, errorWrapper1, errorWrapper2);
        }

        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj) {
        // Dispatches on kind; each case recasts the shared fields to the types its own constructor
        // stored.
        switch (this.kind) {
            case 0: {
                PurchaseFetchSession filterEligibleProduct = (PurchaseFetchSession) this.context;
                Function1 resume = (Function1) this.callback;
                boolean andUse = this.flag;
                Function1 error12 = (Function1) this.appUserId;
                PurchaseResult purchaseResult = (PurchaseResult) obj;
                // A null result starts a fresh fetch stamped with the current time, and a non-null
                // result resumes straight away.
                if (purchaseResult == null) {
                    // Throws NullPointerException if the session has no clock, before the
                    // timestamp is taken.
                    filterEligibleProduct.clock.getClass();
                    Date date = new Date();
                    FetchCallbackWrapper reject = new FetchCallbackWrapper(0, filterEligibleProduct, date, error12, resume, andUse);
                    ErrorCallbackWrapper error1 = new ErrorCallbackWrapper(filterEligibleProduct, date, resume, 1);
                    filterEligibleProduct.fetcher.fetch(reject, error1);
                } else {
                    resume.invoke(purchaseResult);
                }

                return Unit.INSTANCE;
            }
            case 1: {
                boolean mirrored = this.flag;
                RenderShape shape = (RenderShape) this.callback;
                RenderPaint paint = (RenderPaint) this.appUserId;
                Shutdownable resource = (Shutdownable) obj;
                // Shuts the resource down before the draw check, so this happens even when nothing
                // is drawn.
                resource.shutdown();
                boolean shouldDraw = (Boolean) ((Function0) this.context).invoke();
                if (!shouldDraw) {
                    return Unit.INSTANCE;
                }

                // Mirroring scales x by -1 around the resource's position while the layer state is
                // saved; the finally block restores that state even if rendering throws.
                if (mirrored) {
                    long offset = resource.getPosition();
                    RenderLayer layer = resource.getLayer();
                    long savedState = layer.saveState();
                    layer.getLock().lock();

                    try {
                        LayerTransform mirrorTransform = (LayerTransform) layer.transform;
                        mirrorTransform.apply(-1.0F, 1.0F, offset);
                        RenderHelper.render(resource, shape, 0L, 0.0F, paint, 0, 46);
                    } finally {
                        LayerUtils.restoreState(layer, savedState);
                    }
                } else {
                    RenderHelper.render(resource, shape, 0L, 0.0F, paint, 0, 46);
                }

                return Unit.INSTANCE;
            }
            case 2: {
                PurchaseClient purchases = (PurchaseClient) this.context;
                String appUserID = (String) this.appUserId;
                boolean useRevenueCat = this.flag;
                Function1 appCallback = (Function1) this.callback;
                PurchaseResponse purchaseResult = (PurchaseResponse) obj;
                purchaseResult.getClass();

                // Only a success result is dispatched directly; pending, cancelled and error
                // results each trigger a new query for the same user, differing only in the
                // wrapper code 5, 3 or 4.
                if (purchaseResult instanceof SuccessResult) {
                    LogEvent event = LogEvent.RC_SUCCESS;
                    if (!logEvent(event, new MessageSupplier(event, 17))) {
                        return null;
                    }
                    purchases.dispatch(new ResultHandlerWrapper(appCallback, 21, purchaseResult));
                } else if (purchaseResult instanceof PendingResult) {
                    ResultCallbackWrapper successWrapper2 = new ResultCallbackWrapper(appCallback, 5);
                    purchases.query(appUserID, useRevenueCat, successWrapper2);
                } else if (purchaseResult instanceof CancelledResult) {
                    ResultCallbackWrapper successWrapper1 = new ResultCallbackWrapper(appCallback, 3);
                    purchases.query(appUserID, useRevenueCat, successWrapper1);
                } else {
                    // Any other response type returns null instead of Unit.
                    if (!(purchaseResult instanceof ErrorResult)) {
                        FailureHandler.noBranchMatched();
                        return null;
                    }

                    ResultCallbackWrapper successWrapper = new ResultCallbackWrapper(appCallback, 4);
                    purchases.query(appUserID, useRevenueCat, successWrapper);
                }

                return Unit.INSTANCE;
            }
            case 3:
                return syncPurchases(obj);
            case 4: {
                boolean forceUpdate = this.flag;
                SubscriptionContext context = (SubscriptionContext) this.context;
                Function1 onJoin = (Function1) this.callback;
                Function0 preLaunchWork = (Function0) this.appUserId;
                ViewNode cmp = (ViewNode) obj;
                // The view is reset unless forceUpdate is set, then given fresh text and action.
                if (!forceUpdate) {
                    ViewBinder.reset(cmp);
                }

                // Scaling by 100, rounding and dividing keeps at most two decimals: 4.996 becomes
                // 499.6, rounds to 500, then 5.0, and the text is "5.0".
                String amount = String.valueOf(MathUtils.round(context.priceState.getFloatValue() * 100.0F) / 100.0F);
                ViewBinder.setText(cmp, amount);
                ViewBinder.setAction(cmp, new ThrottledAction(13, context, onJoin, preLaunchWork, false));
                return Unit.INSTANCE;
            }
            default: {
                SyncController controller = (SyncController) this.context;
                // In this branch callback holds the sync token and appUserId holds the options,
                // the reverse of what the field names suggest.
                String syncToken = (String) this.callback;
                boolean forceSync = this.flag;
                SyncOptions syncOptions = (SyncOptions) this.appUserId;
                Function0 scope = (Function0) obj;
                scope.getClass();
                controller.getClass();
                SyncCallbacks syncCallbacks = new SyncCallbacks(controller, syncToken, scope, syncOptions, 15);
                PurchaseSyncEngine engine = (PurchaseSyncEngine) controller.engine;
                LambdaCallback onSuccess = new LambdaCallback(syncCallbacks, 0);
                LambdaCallback onError = new LambdaCallback(syncCallbacks, 1);
                engine.getClass();
                CacheKeyBuilder cacheKeyBuilder = new CacheKeyBuilder(syncToken);
                // The cache id is derived from the token through the key builder, and the same
                // builder goes into the task.
                String cacheId = KeyHasher.hash(cacheKeyBuilder, 3);
                CacheEntry cacheEntry = new CacheEntry(StringUtils.normalize(cacheId), forceSync);
                SyncTask syncTask = new SyncTask(engine, cacheKeyBuilder, syncToken, cacheEntry, 4);
                // Enqueueing under the engine lock adds the task, callbacks and cache entry
                // together; forceSync chooses both the cache entry flag and the delay policy.
                synchronized (engine) {
                    RequestDelay.Companion.getClass();
                    RequestDelay cachePolicy = CachePolicies.forFlag(forceSync);
                    engine.enqueue(engine.requests, syncTask, engine.callbacks, cacheEntry, new Pair<>(onSuccess, onError), cachePolicy);
                }

                return Unit.INSTANCE;
            }
        }
    }

    /**
     * General constructor that sets kind directly; it is the only way to build kinds 0 and the
     * default branch, and callers must pass field types that match that branch's casts.
     */
    public PurchaseSyncHandler(int kind, Object context, Object callback, Object appUserId, boolean flag) {
        this.kind = kind;
        this.context = context;
        this.callback = callback;
        this.flag = flag;
        this.appUserId = appUserId;
    }

    /**
     * Builds a kind 2 handler that reacts to a purchase response for the given app user.
     */
    public PurchaseSyncHandler(PurchaseClient context, String appUserId, boolean flag, Function1 callback) {
        this.kind = 2;
        this.context = context;
        this.appUserId = appUserId;
        this.flag = flag;
        this.callback = callback;
    }

    /**
     * Builds a kind 1 handler; the supplier decides whether to draw, and the flag selects mirrored
     * rendering.
     */
    public PurchaseSyncHandler(Function0 context, boolean flag, RenderShape callback, RenderPaint appUserId) {
        this.kind = 1;
        this.context = context;
        this.flag = flag;
        this.callback = callback;
        this.appUserId = appUserId;
    }

    /**
     * Builds a kind 4 handler; the flag skips the view reset, and the Function0 runs as the
     * throttled action's pre-launch work.
     */
    public PurchaseSyncHandler(boolean flag, SubscriptionContext context, Function1 callback, Function0 appUserId) {
        this.kind = 4;
        this.flag = flag;
        this.context = context;
        this.callback = callback;
        this.appUserId = appUserId;
    }
}
