// Stand-in for the purchases library's purchase-sync helper: what a sync reports to and calls.
package unnamed;

public class SyncController {
    public final EventSink eventSink;
    public final IdentityManager identity;
    public final Api api;
    public final PurchaseSyncEngine engine = new PurchaseSyncEngine();

    public SyncController(EventSink eventSink, IdentityManager identity, Api api) {
        this.eventSink = eventSink;
        this.identity = identity;
        this.api = api;
    }
}
