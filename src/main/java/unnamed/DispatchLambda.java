/*
 * Packs many unrelated one-argument callbacks into one Function1 type: the constructor stores two
 * captured values and a kind number, and invoke switches on that kind, casting the captured values
 * and the argument to the types that branch needs. The branches cover purchase, login and sync
 * flows, billing product queries, shutdown bookkeeping, a database-cache match test, slider,
 * switch, scroll and layout state updates, toolbar icon refresh, and event forwarding to the React
 * Native bridge. No state is shared between instances; each branch works only on the objects it
 * was built with plus the argument. Most branches return Unit.INSTANCE, but a few return a
 * computed value.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.swmansion.rnscreens.ScreenFragment;

import expo.modules.sqlite.OpenDatabaseOptions;
import expo.modules.sqlite.SQLiteModule;
import expo.modules.ui.RNHostView;
import expo.modules.ui.RangeSliderRange;
import expo.modules.ui.ShapeProps;
import expo.modules.ui.SyncSwitchProps;
import expo.modules.ui.state.ObservableState;
import expo.modules.ui.state.WorkletCallback;

import io.github.expo.modules.v2.types.TypeDescriptor;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Shared one-argument callback; {@code kind} selects which behaviour runs on {@link #invoke}.
 */
public final class DispatchLambda implements Function1 {

    /**
     * Captured value read by most branches; its type depends on kind, and a wrong kind/value
     * pairing surfaces only as a ClassCastException inside invoke.
     */
    public final Object first;
    /**
     * Second captured value, cast per branch like first; several branches accept it being null and
     * skip the work that would use it.
     */
    public final Object second;
    /**
     * Selects the switch branch in invoke; 0 to 28 have explicit cases and every other value,
     * negatives included, falls to the default branch.
     */
    public final int kind;

    /**
     * Builds a kind-24 instance: context goes into first and soc into second, and the kind-24
     * branch reads only second, so the slider holder argument is not stored.
     */
    public DispatchLambda(final HostContext context, final SubscriptionContext soc, final SliderStateHolder sliderStateHolder) {
        kind = 24;
        first = context;
        second = soc;
    }

    /**
     * Returns Unit.INSTANCE for most kinds; kinds 15 and 16 return a Boolean, kind 20 returns a
     * ControlSet, kind 10 returns whatever updateProps returns, and branches that reach
     * FailureHandler.noBranchMatched return null.
     */
    @Override
    public final Object invoke(final Object v) {
        switch (kind) {
            case 0: {
                final Function1 callback = (Function1) first;
                final PurchaseResult success = (PurchaseResult) second;
                ((PurchaseResult) v).getClass();
                // The callback receives the captured result wrapped in a PendingResult, not the
                // argument; the argument is only null-checked above, and a null callback makes
                // this a no-op.
                if (callback != null) callback.invoke(new PendingResult(success));
                return Unit.INSTANCE;
            }
            case 1: {
                Function2 callback = (Function2) first;
                PurchaseRecord purchase = (PurchaseRecord) second;
                VerificationData unverified = (VerificationData) v;
                // A null argument throws here before the callback runs, so the callback never sees
                // null verification data.
                unverified.getClass();
                if (callback != null) {
                    callback.invoke(purchase, unverified);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                final PurchasesCore core = (PurchasesCore) second;
                final Function1 callback = (Function1) first;
                final boolean observerMode = ((Boolean) v).booleanValue();
                final boolean shouldCallBackImmediately;
                final boolean shouldSafeListener;
                // The decision, the queueing and the loginStarted flip all happen under core.lock,
                // so two concurrent callers cannot both start a login; the callback and the login
                // start run after the lock is released.
                synchronized (core.lock) {
                    // a login is needed when auth is enabled and the signed-in user has no stored access token
                    final boolean localObserverMode2;
                    if (observerMode) {
                        if (!core.loginStarted) {
                            IdentityManager identity = core.identity;
                            AuthConfig auth = identity.auth;
                            localObserverMode2 = auth.enabled && identity.isSignedIn()
                                    && auth.lookup("RC-access-".concat(identity.getAppUserId())) == null;
                        } else {
                            localObserverMode2 = true;
                        }
                    } else {
                        localObserverMode2 = false;
                    }
                    // Traces: request false with no login running gives immediate=true, not
                    // queued; request true with a login needed and none running gives
                    // immediate=false, start=true; any request while loginStarted is already true
                    // gives both false, so the callback is only queued to wait for the running
                    // login.
                    shouldCallBackImmediately = !localObserverMode2 && !core.loginStarted;
                    shouldSafeListener = localObserverMode2 && !core.loginStarted;
                    if (!shouldCallBackImmediately) {
                        // Queued callbacks are completed later by whoever finishes the login; the
                        // immediate path is never queued, so it is not called twice.
                        core.pendingCallbacks.add(new PendingCallback(callback));
                    }
                    // Setting the flag inside the lock makes this caller the only one that runs
                    // the login block below.
                    if (shouldSafeListener) core.loginStarted = true;
                }
                // Immediate answer of false without touching the identity layer.
                if (shouldCallBackImmediately) callback.invoke(Boolean.FALSE);
                else if (shouldSafeListener) {
                    IdentityManager identity = core.identity;
                    Scheduler scheduler = Scheduler.INSTANCE;
                    Action onSuccess = new Action(2, core);
                    ErrorCallback onError = new ErrorCallback(core, 0);
                    identity.getClass();
                    scheduler.getClass();
                    // The preview-mode user cannot log in: the error is logged and handed to
                    // onError, which is the same handler a failed login uses.
                    if (identity.getAppUserId().equals("$RC_PREVIEW_MODE_USER")) {
                        ErrorCode code = ErrorCode.UnsupportedError;
                        PurchaseResult error = new PurchaseResult(code, "Operation not supported in UI preview mode");
                        ErrorLogging.log(error);
                        onError.invoke(error);
                    } else {
                        AuthConfig auth = identity.auth;
                        final boolean affectsAnyUserData = auth.enabled;
                        // With auth disabled, login fails with ConfigurationError instead of
                        // running the task.
                        if (!affectsAnyUserData) {
                            ErrorCode code = ErrorCode.ConfigurationError;
                            onError.invoke(new PurchaseResult(code, "IAM login is not enabled."));
                        } else {
                            // The task runs only after authorize succeeds, through ResultCallback;
                            // an authorize failure goes to the same onError.
                            Task task = new Task(identity, scheduler, onSuccess, onError, 3);
                            if (!affectsAnyUserData) task.invoke();
                            else auth.authorize(new ResultCallback(task, onError));
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 3: {
                final PurchasesCore core = (PurchasesCore) first;
                final PurchaseAttempt purchase = (PurchaseAttempt) second;
                final PurchaseResult error = (PurchaseResult) v;
                // Throws on a null error before any logging or cleanup.
                error.getClass();
                LogEvent event = LogEvent.GOOGLE_ERROR;
                MessageSupplier supplier = new MessageSupplier(event, error, 6);
                String message;
                Logger2 logger;
                // The switch table maps the event's ordinal to a case that fixes the log level;
                // for this event only one case runs, and an unmapped ordinal returns null and
                // skips the cleanup below.
                switch (LogEventSwitchMap.caseByOrdinal[event.ordinal()]) {
                    case 1: {
                        final LogLevel level = LogLevel.DEBUG;
                        logger = Logs.handler;
                        // Emits only when the configured level is at or below this message's level
                        // in enum order; the supplier runs only inside the check, so the message
                        // text is built only when it will be printed.
                        if (LogConfig.level.compareTo(level) <= 0) {
                            message = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                            String msg = (String) supplier.invoke();
                            logger.debug(message, msg);
                        }
                        break;
                    }
                    case 2:
                        // Error-level cases print without the level check and without the
                        // bracketed prefix.
                        Logs.handler.error((String) supplier.invoke(), null);
                        break;
                    case 3: {
                        final LogLevel level = LogLevel.WARN;
                        logger = Logs.handler;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            String tag = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                            String msg = (String) supplier.invoke();
                            logger.warn(tag, msg);
                        }
                        break;
                    }
                    case 4: {
                        final LogLevel level = LogLevel.INFO;
                        logger = Logs.handler;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            String tag = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                            String msg = (String) supplier.invoke();
                            logger.info(tag, msg);
                        }
                        break;
                    }
                    case 5: {
                        final LogLevel level = LogLevel.DEBUG;
                        logger = Logs.handler;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            message = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                            String msg = (String) supplier.invoke();
                            logger.debug(message, msg);
                        }
                        break;
                    }
                    case 6:
                        Logs.handler.error((String) supplier.invoke(), null);
                        break;
                    case 7: {
                        final LogLevel level = LogLevel.INFO;
                        logger = Logs.handler;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            String tag = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                            String msg = (String) supplier.invoke();
                            logger.info(tag, msg);
                        }
                        break;
                    }
                    case 8: {
                        final LogLevel level = LogLevel.DEBUG;
                        logger = Logs.handler;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            message = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                            String msg = (String) supplier.invoke();
                            logger.debug(message, msg);
                        }
                        break;
                    }
                    case 9: {
                        final LogLevel level = LogLevel.DEBUG;
                        logger = Logs.handler;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            message = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                            String msg = (String) supplier.invoke();
                            logger.debug(message, msg);
                        }
                        break;
                    }
                    case 10: {
                        final LogLevel level = LogLevel.WARN;
                        logger = Logs.handler;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            String tag = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                            String msg = (String) supplier.invoke();
                            logger.warn(tag, msg);
                        }
                        break;
                    }
                    case 11: {
                        final LogLevel level = LogLevel.WARN;
                        logger = Logs.handler;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            String tag = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                            String msg = (String) supplier.invoke();
                            logger.warn(tag, msg);
                        }
                        break;
                    }
                    case 12:
                        Logs.handler.error((String) supplier.invoke(), null);
                        break;
                    case 13: {
                        final LogLevel level = LogLevel.WARN;
                        logger = Logs.handler;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            String tag = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                            String msg = (String) supplier.invoke();
                            logger.warn(tag, msg);
                        }
                        break;
                    }
                    case 14:
                        Logs.handler.error((String) supplier.invoke(), null);
                        break;
                    default:
                        FailureHandler.noBranchMatched();
                        return null;
                }
                // The state is cleared first, then the queue, then the purchase is failed with the
                // original error.
                core.clearState();
                core.clearQueue();
                core.failPurchase(purchase, error);
                return Unit.INSTANCE;
            }
            case 4: {
                final PurchasesCore core = (PurchasesCore) first;
                final StringCallback callback = (StringCallback) second;
                final String newUserID = (String) v;
                // A null id throws here, before appUserId is overwritten.
                newUserID.getClass();
                core.appUserId = newUserID;
                // The id is stored on core before the callback runs, so the callback already sees
                // the new id through core.
                callback.onResult.invoke(newUserID);
                return Unit.INSTANCE;
            }
            case 5: {
                final PurchasesCore core = (PurchasesCore) first;
                final ModeHolder modeHolder = (ModeHolder) second;
                final boolean hasTransactions = (Boolean) v;
                // The busy flag is cleared before the follow-up work is posted, so a new request
                // can start while the posted update is still pending.
                core.busy.set(false);
                StateUpdater updater = new StateUpdater(core, modeHolder, hasTransactions, 4);
                // Posted through the dispatcher with no delay rather than run inline, so the state
                // update happens on the dispatcher's schedule.
                core.dispatcher.post(new LiveDataObserver(16, updater), RequestDelay.NONE);
                return Unit.INSTANCE;
            }
            case 6: {
                final PurchasesCore core = (PurchasesCore) first;
                final SubscriptionState purchase = (SubscriptionState) second;
                final Function0 successfulPurchase = (Function0) v;
                successfulPurchase.getClass();
                final IdentityManager identity = core.identity;
                ThrottledAction action = new ThrottledAction(core, successfulPurchase, purchase, 7);
                identity.getClass();
                // The preview-mode user gets UnsupportedError through the same action that handles
                // a real failure.
                if (identity.getAppUserId().equals("$RC_PREVIEW_MODE_USER")) {
                    ErrorCode code = ErrorCode.UnsupportedError;
                    PurchaseResult error = new PurchaseResult(code, "Operation not supported in UI preview mode");
                    ErrorLogging.log(error);
                    action.invoke(error);
                } else {
                    Task2 task = new Task2(identity, 9, action);
                    AuthConfig auth = identity.auth;
                    // With auth disabled the task runs at once; otherwise it runs only after
                    // authorize, and an authorize failure goes to action.
                    if (!auth.enabled) task.invoke();
                    else auth.authorize(new ResultCallback(task, action));
                }
                return Unit.INSTANCE;
            }
            case 7: {
                final PurchasesCore core = (PurchasesCore) first;
                final Listener listener = (Listener) second;
                ((Boolean) v).getClass();
                SyncController sync = core.syncController;
                // Observer mode and the restore setting are read once here and passed by value to
                // SyncCallback, so later changes do not affect this sync.
                final boolean observerMode = core.isObserverMode();
                final boolean restore = core.settings.get().restoreEnabled;
                ListenerAdapter onSuccess = new ListenerAdapter(listener, 0);
                ListenerAdapter onError = new ListenerAdapter(listener, 1);
                sync.getClass();
                LogEvent event = LogEvent.DEBUG;
                MessageProvider provider = new MessageProvider(event, 4);
                String message;
                Logger2 logger;
                // Same level-gated logging dispatch as above; an unmapped ordinal returns null
                // before the sync request is sent.
                switch (LogEventSwitchMap.caseByOrdinal[event.ordinal()]) {
                    case 1: {
                        final LogLevel level = LogLevel.DEBUG;
                        logger = Logs.handler;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            message = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                            String msg = (String) provider.invoke();
                            logger.debug(message, msg);
                        }
                        break;
                    }
                    case 2:
                        Logs.handler.error((String) provider.invoke(), null);
                        break;
                    case 3: {
                        final LogLevel level = LogLevel.WARN;
                        logger = Logs.handler;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            String tag = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                            String msg = (String) provider.invoke();
                            logger.warn(tag, msg);
                        }
                        break;
                    }
                    case 4: {
                        final LogLevel level = LogLevel.INFO;
                        logger = Logs.handler;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            String tag = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                            String msg = (String) provider.invoke();
                            logger.info(tag, msg);
                        }
                        break;
                    }
                    case 5: {
                        final LogLevel level = LogLevel.DEBUG;
                        logger = Logs.handler;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            message = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                            String msg = (String) provider.invoke();
                            logger.debug(message, msg);
                        }
                        break;
                    }
                    case 6:
                        Logs.handler.error((String) provider.invoke(), null);
                        break;
                    case 7: {
                        final LogLevel level = LogLevel.INFO;
                        logger = Logs.handler;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            String tag = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                            String msg = (String) provider.invoke();
                            logger.info(tag, msg);
                        }
                        break;
                    }
                    case 8: {
                        final LogLevel level = LogLevel.DEBUG;
                        logger = Logs.handler;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            message = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                            String msg = (String) provider.invoke();
                            logger.debug(message, msg);
                        }
                        break;
                    }
                    case 9: {
                        final LogLevel level = LogLevel.DEBUG;
                        logger = Logs.handler;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            message = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                            String msg = (String) provider.invoke();
                            logger.debug(message, msg);
                        }
                        break;
                    }
                    case 10: {
                        final LogLevel level = LogLevel.WARN;
                        logger = Logs.handler;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            String tag = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                            String msg = (String) provider.invoke();
                            logger.warn(tag, msg);
                        }
                        break;
                    }
                    case 11: {
                        final LogLevel level = LogLevel.WARN;
                        logger = Logs.handler;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            String tag = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                            String msg = (String) provider.invoke();
                            logger.warn(tag, msg);
                        }
                        break;
                    }
                    case 12:
                        Logs.handler.error((String) provider.invoke(), null);
                        break;
                    case 13: {
                        final LogLevel level = LogLevel.WARN;
                        logger = Logs.handler;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            String tag = LogFormat.prefix(level, new StringBuilder("[Purchases] - "));
                            String msg = (String) provider.invoke();
                            logger.warn(tag, msg);
                        }
                        break;
                    }
                    case 14:
                        Logs.handler.error((String) provider.invoke(), null);
                        break;
                    default:
                        FailureHandler.noBranchMatched();
                        return null;
                }
                // One start time is shared by the success and error actions, so either outcome can
                // be measured from the same moment.
                Date date = new Date();
                EventSink events = (EventSink) sync.eventSink;
                // Tracking is skipped when no event sink is set; the sync still runs.
                if (events != null) {
                    events.track(SyncEvent.SYNC_PURCHASES_STARTED, EmptyData.INSTANCE);
                }
                String appUserID = ((IdentityManager) sync.identity).getAppUserId();
                ThrottledAction successAction = new ThrottledAction(sync, date, onSuccess, 16);
                ThrottledAction errorAction = new ThrottledAction(sync, date, onError, 17);
                ((Api) sync.api).request(appUserID, new SyncCallback(sync, appUserID, restore, observerMode, successAction, errorAction, 0), new ErrorWrapper(28, errorAction));
                return Unit.INSTANCE;
            }
            case 8: {
                final Billing billing = (Billing) first;
                final Set validProductIDs = (Set) second;
                final PurchaseBuilder supportedProducts = (PurchaseBuilder) v;
                supportedProducts.getClass();
                ProductType productType = ((BillingConfig) billing.config).productType;
                productType.getClass();
                String type = null;
                // Only INAPP and SUBS are mapped; any other product type leaves type null, and the
                // line below turns that into "inapp".
                switch (productType) {
                    case INAPP:
                        type = "inapp";
                        break;
                    case SUBS:
                        type = "subs";
                        break;
                }
                try {
                    if (type == null) type = "inapp";
                    billing.query(
                            supportedProducts,
                            type,
                            validProductIDs,
                            new QueryCallback(14, billing));
                } catch (BillingException e) {
                    Function1 onError = billing.onError;
                    ErrorCode code = ErrorCode.StoreProblemError;
                    // The message joins the exception message and its cause's message; with
                    // message "X" and no cause, this builds "X: null", because a null String
                    // appends as the text null.
                    StringBuilder builder = new StringBuilder()
                            .append(e.getMessage()).append(": ");
                    Throwable cause = e.getCause();
                    String message = cause != null ? cause.getMessage() : null;
                    String text = builder.append(message).toString();
                    // Query failures are reported through billing.onError as StoreProblemError and
                    // are not rethrown.
                    onError.invoke(new PurchaseResult(code, text));
                }
                return Unit.INSTANCE;
            }
            case 9: {
                final Billing billing = (Billing) first;
                final Map allowedProductInfo = (Map) second;
                final Map supportedProducts = (Map) v;
                supportedProducts.getClass();
                // Both maps are merged into one new LinkedHashMap before being handed to
                // onProducts.
                LinkedHashMap map = MapUtils.mergeMaps(allowedProductInfo, supportedProducts);
                billing.onProducts.invoke(map);
                return Unit.INSTANCE;
            }
            case 10: {
                HostContext context = (HostContext) first;
                final RNHostView view = (RNHostView) second;
                final HostProperties newProperties = (HostProperties) v;
                return RNHostView.updateProps(context, view, newProperties);
            }
            case 11: {
                final Function1 onRangeChange = (Function1) first;
                SliderStateHolder sliderStateHolder = (SliderStateHolder) second;
                Range range = (Range) v;
                // A null range throws here before the slider state changes.
                range.getClass();
                ((SliderState) sliderStateHolder.getValue()).setStart(((Number) range.getStart()).floatValue());
                ((SliderState) sliderStateHolder.getValue()).setEnd(((Number) range.getEnd()).floatValue());
                // Start and end are read back from the state after being set, so the callback
                // reports what the state holds rather than the raw incoming range.
                float start = ((SliderState) sliderStateHolder.getValue()).start.floatValue();
                float end = ((SliderState) sliderStateHolder.getValue()).end.floatValue();
                onRangeChange.invoke(new RangeSliderRange(start, end));
                return Unit.INSTANCE;
            }
            case 12: {
                Observer observer = (Observer) first;
                final Callback callback = (Callback) second;
                // The observer is updated first; the callback is optional and, when present, gets
                // the same value.
                observer.update(v);
                if (callback != null) {
                    callback.onValue(v);
                }
                return Unit.INSTANCE;
            }
            case 13: {
                Scope scope = (Scope) first;
                Throwable th = (Throwable) second;
                Throwable th2 = (Throwable) v;
                // The whole update runs under scope.lock, so failure and state change together for
                // other threads.
                synchronized (scope.lock) {
                    // Worked cases: no captured failure leaves failure null; a captured failure
                    // plus a new non-cancellation failure records the captured one with the new
                    // one added as suppressed; a CancellationException argument is dropped and
                    // only the captured failure is kept.
                    if (th != null) {
                        if (th2 != null) {
                            if (th2 instanceof CancellationException) {
                                th2 = null;
                            }
                            if (th2 != null) {
                                ObjectUtils.addSuppressed(th, th2);
                            }
                        }
                    } else {
                        th = null;
                    }
                    scope.failure = th;
                    ShutdownState state = scope.state;
                    ShutdownReason reason = ShutdownReason.ShutDown;
                    state.getClass();
                    // The state moves to ShutDown whether or not a failure was recorded.
                    state.update(null, reason);
                }
                return Unit.INSTANCE;
            }
            case 14: {
                Cache cache = (Cache) first;
                final Key key = (Key) second;
                final Double value = (Double) v;
                // Null value or key throws here, so a null never reaches the map and no change is
                // signalled.
                value.getClass();
                key.getClass();
                cache.values.put(key, value);
                // Listeners are notified after every put, including a put that stores the same
                // value again.
                cache.notifyChanged();
                return Unit.INSTANCE;
            }
            case 15: {
                final String name = (String) first;
                final OpenDatabaseOptions options = (OpenDatabaseOptions) second;
                NamedObject object = (NamedObject) v;
                final TypeDescriptor.Parametrized type = SQLiteModule.cachedDatabasesType;
                object.getClass();
                // Returns a Boolean. True only when both name and options match and
                // options.useNewConnection is false.
                final boolean matchesCachedDatabase =
                        object.name.equals(name) && object.options.equals(options) && !options.useNewConnection;
                return matchesCachedDatabase;
            }
            case 16: {
                final ViewHolder vh = (ViewHolder) first;
                final ViewState vs = (ViewState) second;
                ScreenState screen = (ScreenState) v;
                screen.getClass();
                boolean condition = true;
                // Screens that are neither the current screen nor in vs.screens return true
                // straight away; screens that are in either return true only when their activity
                // state is INACTIVE, so an active current screen yields false.
                if ((screen == vh.current) || CollectionUtils.contains(vs.screens, screen)) {
                    condition = ((ScreenFragment) screen)
                            .getScreen()
                            .getActivityState() == ScreenActivityState.INACTIVE;
                }
                return condition;
            }
            case 17: {
                final String description = (String) first;
                final Function0 tapAction = (Function0) second;
                final ViewNode node = (ViewNode) v;
                // Weight 1 is always set; the description is set only when non-null.
                ViewBinder.setWeight(node, 1.0F);
                if (description != null) {
                    ViewBinder.setDescription(node, description);
                }
                // The tap action is wrapped in an ActionLambda of kind 18 rather than passed
                // directly.
                ViewBinder.setOnClick(node, new ActionLambda(18, tapAction));
                return Unit.INSTANCE;
            }
            case 18: {
                final ScrollTarget target = (ScrollTarget) first;
                final ScrollConfig config = (ScrollConfig) second;
                final ScrollDelta delta = (ScrollDelta) v;
                // Reversed deltas flip direction: a delta of value v with reversed true is
                // dispatched as the offset times -1.
                float sign = delta.reversed ? -1.0f : 1.0f;
                final long roundedSize = delta.value;
                final long offset;
                // The delta's value is placed on one axis, with 0 on the other; the orientation
                // chooses the axis argument passed to withAxis, 1 for Horizontal and 2 for every
                // other orientation.
                if (config.orientation == Orientation.Horizontal) {
                    offset = Offsets.withAxis(roundedSize, 1, 0.0f);
                } else {
                    offset = Offsets.withAxis(roundedSize, 2, 0.0f);
                }
                target.dispatch(1, Offsets.times(offset, sign));
                return Unit.INSTANCE;
            }
            case 19: {
                final StateHolder holder = (StateHolder) first;
                final NodeState previous = (NodeState) second;
                final NodeState newState = (NodeState) v;
                // The previous and new states are stored together as one pair, so readers see both
                // in a single value.
                StatePair pair = new StatePair(previous, newState);
                holder.state.setValue(pair);
                return Unit.INSTANCE;
            }
            case 20: {
                final ColorRole shape = (ColorRole) first;
                final ColorRole color = (ColorRole) second;
                final List strokeDynamicTokens = (List) v;
                // The list must hold at least two entries, stroke token first and surface token
                // second; a shorter list throws IndexOutOfBoundsException.
                final Object outline = strokeDynamicTokens.get(0);
                final ColorScheme colorScheme = Themes.defaultScheme;
                final DynamicColor stroke = new DynamicColor(outline, colorScheme, null, 12);
                final Object surface = strokeDynamicTokens.get(1);
                final DynamicColor surfaceColor = new DynamicColor(surface, colorScheme, null, 12);
                // Each call creates two fresh control objects, so results from separate calls do
                // not share control state.
                final Controls stateControls = ControlFactory.create();
                final Controls surfaceControls = ControlFactory.create();
                final ControlSet controls =
                        new ControlSet(stroke, surfaceColor, shape, color, stateControls, surfaceControls);
                return controls;
            }
            case 21: {
                final ShapePath path = (ShapePath) first;
                final ShapeProps props = (ShapeProps) second;
                RenderHelper scope = (RenderHelper) v;
                scope.getClass();
                final ColorTokens tokens = ColorParser.parse(props.getColor());
                // An unparseable color, where parse returns null, falls back to
                // ColorTokens.UNSPECIFIED instead of failing.
                RenderHelper.drawPath(
                        scope,
                        path,
                        tokens != null ? tokens.value : ColorTokens.UNSPECIFIED,
                        0.0f,
                        null,
                        60);
                return Unit.INSTANCE;
            }
            case 22: {
                PlaceableItem item = (PlaceableItem) first;
                ItemSpec spec = (ItemSpec) second;
                // The item is placed at the origin on the layer given by spec.
                Placer.placeWithLayer((Placer) v, item, 0, 0, spec.layer, 4);
                return Unit.INSTANCE;
            }
            case 23: {
                final Function1 callback = (Function1) first;
                final SubscriptionContext soc = (SubscriptionContext) second;
                Float value = (Float) v;
                // The callback and the value are passed on unchanged; the subscription context
                // decides what to do with them.
                soc.onValueChange(callback, value);
                return Unit.INSTANCE;
            }
            case 24: {
                final SubscriptionContext soc = (SubscriptionContext) second;
                final PackedSize measuredSize = (PackedSize) v;
                // Width is the high 32 bits and height the low 32 bits of the packed long: packed
                // 0x0000006400000032 gives width 100 and height 50. A low half above 0x7FFFFFFF
                // becomes negative through the int cast.
                final int widthPx = (int) (measuredSize.packed >> 32);
                soc.width.set(widthPx);
                final int heightPx = (int) (measuredSize.packed & 0xFFFFFFFFL);
                soc.height.set(heightPx);
                return Unit.INSTANCE;
            }
            case 25:
                final ToolbarView toolbar = (ToolbarView) first;
                final String itemId = (String) second;
                final IconState image = (IconState) v;
                image.getClass();
                final Drawable icon;
                // A cached icon is read from the toolbar's map and is null when no entry exists
                // for itemId; a loaded icon replaces the map with a copy holding the new entry;
                // any other state returns null without touching the menu.
                if (image.equals(IconCached.INSTANCE)) {
                    icon = (Drawable) toolbar.icons.get(itemId);
                } else if (image instanceof IconLoaded) {
                    Map icons = toolbar.icons;
                    Drawable d = ((IconLoaded) image).drawable;
                    toolbar.icons = MapUtils.withEntry(icons, new Pair<>(itemId, d));
                    icon = d;
                } else {
                    FailureHandler.noBranchMatched();
                    return null;
                }
                ToolbarMenu toolbarMenu = toolbar.getToolbarMenu();
                toolbarMenu.getClass();
                itemId.getClass();
                final ToolbarMenu newToolbarMenu;
                List currentItems = toolbarMenu.items;
                List items = ToolbarMenu.withIcon(currentItems, itemId, icon);
                // Change detection is by reference: withIcon returning the same list object means
                // nothing changed, so no copy is made.
                if (items != currentItems) {
                    newToolbarMenu = ToolbarMenu.copy(toolbarMenu, items);
                } else {
                    newToolbarMenu = toolbarMenu;
                }
                // The menu is replaced only when it changed, and the toolbar refreshes right away
                // unless an update is already in progress.
                if (newToolbarMenu != toolbarMenu) {
                    toolbar.setToolbarMenu$react_native_screens_release(newToolbarMenu);
                    if (!toolbar.updating) {
                        toolbar.refresh();
                    }
                }
                return Unit.INSTANCE;
            case 26: {
                final EventBridge rn = (EventBridge) first;
                final String eventName = (String) second;
                final Map args = (Map) v;
                args.getClass();
                // Null arguments throw above; otherwise the event name and arguments go to the
                // bridge unchanged.
                rn.send(eventName, args);
                return Unit.INSTANCE;
            }
            case 27: {
                final Function1 callback = (Function1) first;
                EventBridge rn = (EventBridge) second;
                final Map args = (Map) v;
                args.getClass();
                // The callback runs before the counter drops, so if it throws the pending count is
                // not decremented.
                callback.invoke(args);
                // one pending call has finished
                Counter counter = (Counter) rn.counter;
                int count;
                // Read and write happen under the counter's monitor so that two completions
                // finishing together cannot lose a decrement.
                synchronized (counter) {
                    count = counter.count;
                    counter.setCount(count - 1);
                }
                return Unit.INSTANCE;
            }
            case 28: {
                final ObservableState checkedState = (ObservableState) first;
                final SyncSwitchProps props = (SyncSwitchProps) second;
                final Boolean isChecked = (Boolean) v;
                isChecked.getClass();
                // The observable state is updated before the synchronous callback, so the callback
                // sees the new value in the state.
                checkedState.setValue(isChecked);
                WorkletCallback onCheckedChangeSync =
                        props.getOnCheckedChangeSync();
                if (onCheckedChangeSync != null) {
                    onCheckedChangeSync.invoke(isChecked);
                }
                return Unit.INSTANCE;
            }
            // Handles every kind without an explicit case: the view's emitter supplies the surface
            // id and view tag, and a ScreenEvent carrying the source and id is dispatched through
            // the React Native event dispatcher.
            default: {
                EventSource source = (EventSource) first;
                final String id = (String) second;
                HeaderView view = (HeaderView) v;
                view.getClass();
                source.getClass();
                EventEmitter eventEmitter = view.getEventEmitter$react_native_screens_release();
                eventEmitter.getClass();
                EventDispatcher eventDispatcher = (EventDispatcher) eventEmitter.dispatcher;
                int surfaceId = SurfaceHelper.getSurfaceId((ReactContext) eventEmitter.context);
                int tag = eventEmitter.viewTag;
                ScreenEvent event = new ScreenEvent(surfaceId, tag, source, id);
                eventDispatcher.dispatchEvent(event);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Arguments are in the order first, kind, second.
     */
    public DispatchLambda(final Object first, final int kind, final Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Arguments are in the order second, function, kind; function becomes first, so callers of the
     * two constructors pass the same roles in different positions.
     */
    public DispatchLambda(final Object second, final Function1 function, final int kind) {
        this.kind = kind;
        this.second = second;
        this.first = function;
    }
}
