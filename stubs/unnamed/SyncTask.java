// Stand-in for the purchases library's queued backend call (kind 4): it performs the call, then
// answers every callback waiting under its key.
package unnamed;

public class SyncTask implements Runnable {
    public final Object owner;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public SyncTask(PurchaseSyncEngine engine, CacheKeyBuilder builder, String token, CacheEntry key, int kind) {
        this.owner = engine;
        this.first = builder;
        this.second = token;
        this.third = key;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((PurchaseSyncEngine) owner).finish((CacheEntry) third, second);
    }
}
