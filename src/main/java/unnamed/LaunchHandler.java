/*
 * Two-argument function whose behaviour depends on mode. In mode 0 it forwards a composer and an
 * int of change flags to the receiver, cast to ItemCallback. Any other mode unwraps an
 * elapsed-time value and launches a SyncTask for the receiver, cast to SyncController, on that
 * controller's coroutine scope. Modes 1 and other values differ only in the int handed to
 * SyncTask. Every path returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LaunchHandler extends AdaptedFunction implements Function2 {
    public final int mode;

    public LaunchHandler(int arity, Object receiver, Class owner, String name, String signature, int flags, int mode) {
        super(arity, flags, owner, receiver, name, signature);
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.mode) {
            case 0: {
                ComposerScope composer = (ComposerScope) p1;
                // The second argument arrives boxed, so it is read through Number before it is
                // passed on as a primitive.
                int changed = ((Number) p2).intValue();
                ((ItemCallback) this.receiver).accept(composer, changed);
                return Unit.INSTANCE;
            }
            case 1: {
                // The time is taken from the ElapsedTime wrapper as a long, and the task is
                // launched rather than awaited, so invoke returns at once.
                long value = ((ElapsedTime) p1).value;
                CoroutineContinuation continuation = (CoroutineContinuation) p2;
                SyncController controller = (SyncController) this.receiver;
                CoroutineRunner.launch(controller.scope.coroutineScope(), null, null, new SyncTask(controller, value, null, 1), 3);
                return Unit.INSTANCE;
            }
            // Mode 2 and any unexpected mode take this branch, which tags the SyncTask with 2.
            default: {
                long value = ((ElapsedTime) p1).value;
                CoroutineContinuation continuation = (CoroutineContinuation) p2;
                SyncController controller = (SyncController) this.receiver;
                CoroutineRunner.launch(controller.scope.coroutineScope(), null, null, new SyncTask(controller, value, null, 2), 3);
                return Unit.INSTANCE;
            }
        }
    }
}
