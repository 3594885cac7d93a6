// Stand-in for the purchases library's queued backend call (kind 4): it performs the call, then
// answers every pair waiting under its key, with the JSON or with the error. Kinds 1 and 2 are launch blocks that run a
// controller's task with a packed value.
package unnamed;

import java.util.Collections;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class SyncTask implements Runnable, Function2<Object, Object, Object> {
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

    public SyncTask(SyncController controller, long value, kotlin.coroutines.Continuation completion, int kind) {
        this.owner = controller;
        this.first = value;
        this.second = null;
        this.third = null;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        ((SyncController) owner).taskValues[kind] = (Long) first;
        return Unit.INSTANCE;
    }

    @Override
    public void run() {
        String path = KeyHasher.hash((CacheKeyBuilder) first, 3);
        ((PurchaseSyncEngine) owner).send(third, path, new RequestPayload(Collections.emptyMap()), error -> new PurchaseResult(ErrorCode.NetworkError, error.getMessage()));
    }
}
