// Stand-in for the purchases library's purchase-sync helper: what a sync reports to and calls; and
// for a controller whose tasks run in its scope (kinds 1 and 2 of SyncTask).
package unnamed;

public class SyncController {
    public final EventSink eventSink;
    public final IdentityManager identity;
    public final Api api;
    public final PurchaseSyncEngine engine;
    public final ControllerScope scope;
    /** The value each task kind last ran with. */
    public final long[] taskValues = new long[3];

    public SyncController(EventSink eventSink, IdentityManager identity, Api api, HttpClient client) {
        this.eventSink = eventSink;
        this.identity = identity;
        this.api = api;
        this.engine = new PurchaseSyncEngine(client, new RequestDispatcher());
        this.scope = null;
    }

    public SyncController(ControllerScope scope) {
        this.eventSink = null;
        this.identity = null;
        this.api = null;
        this.engine = new PurchaseSyncEngine(null, new RequestDispatcher());
        this.scope = scope;
    }
}
