// Stand-in for the purchases library's orchestrator: the SDK state that the purchase, login and
// sync steps read and change.
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class PurchasesCore {
    /** What the app configured. */
    public static class Settings {
        public final boolean restoreEnabled;
        public final boolean observerMode;

        public Settings(boolean restoreEnabled, boolean observerMode) {
            this.restoreEnabled = restoreEnabled;
            this.observerMode = observerMode;
        }
    }

    public final Object lock = new Object();
    public boolean loginStarted;
    public final IdentityManager identity;
    /** Callbacks waiting for the login to end. */
    public final List<PendingCallback> pendingCallbacks = new ArrayList<>();
    public String appUserId;
    public final AtomicBoolean busy = new AtomicBoolean();
    public final RequestDispatcher dispatcher = new RequestDispatcher();
    public final SyncController syncController;
    public final AtomicReference<Settings> settings;
    /** The purchase in flight and the purchase steps queued behind it. */
    public PurchaseAttempt purchase;
    public final List<Object> queue = new ArrayList<>();

    public PurchasesCore(IdentityManager identity, SyncController syncController, Settings settings) {
        this.identity = identity;
        this.appUserId = identity.getAppUserId();
        this.syncController = syncController;
        this.settings = new AtomicReference<>(settings);
    }

    public boolean isObserverMode() {
        return settings.get().observerMode;
    }

    public void clearState() {
        purchase = null;
    }

    public void clearQueue() {
        queue.clear();
    }

    public void failPurchase(PurchaseAttempt attempt, PurchaseResult error) {
        attempt.onError.invoke(error);
    }

    /** Ends the login: answers every waiting callback with the outcome. */
    void finishLogin(boolean loggedIn) {
        List<PendingCallback> waiting;
        synchronized (lock) {
            loginStarted = false;
            waiting = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        for (PendingCallback p : waiting) p.callback.invoke(loggedIn);
    }
}
