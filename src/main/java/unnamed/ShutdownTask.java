/*
 * Deferred call that runs target.shutdown() when invoked and returns Unit. Both branches of the id
 * switch make the same call, so every id value gives the same result.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ShutdownTask implements Function0 {
    public final int id;
    public final Shutdownable target;

    public ShutdownTask(Shutdownable target, int id) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                this.target.shutdown();
                return Unit.INSTANCE;
            default:
                this.target.shutdown();
                return Unit.INSTANCE;
        }
    }
}
