/*
 * A coroutine completion handler that wakes a specific thread blocked with LockSupport.park when
 * the coroutine finishes on a different thread.
 */
package unnamed;

import java.util.concurrent.locks.LockSupport;

public final class UnparkingResumer extends BaseCoroutine {
    public final Thread thread;
    public final LoopHandle continuation;

    public UnparkingResumer(ExecutionContext context, Thread thread, LoopHandle continuation) {
        super(context, true);
        this.thread = thread;
        this.continuation = continuation;
    }

    @Override
    public final void onCompleted(Object state) {
        Thread current = Thread.currentThread();
        Thread thread = this.thread;
        // Wakes the waiting thread when completion happens elsewhere.
        if (!ObjectUtils.areEqual(current, thread)) {
            LockSupport.unpark(thread);
        }
    }
}
