/*
 * Collects values from a flow on behalf of a RiveStateSource. It either resets the source's
 * display state or starts and stops its playback, depending on kind. Every emission completes at
 * once and returns Unit.
 */
package unnamed;

import kotlin.Unit;

public final class StateCollector implements ValueCollector {
    public final int kind;
    public final RiveStateSource owner;

    public StateCollector(RiveStateSource owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object emit(Object value, CoroutineContinuation continuation) {
        // Kind 0 ignores the value and always deactivates the owner and sets its mode to None.
        switch (this.kind) {
            case 0: {
                this.owner.setActive(false);
                this.owner.setMode(DisplayMode.None);
                return Unit.INSTANCE;
            }
            default: {
                // A non-null value resumes playback. Null cancels the running session job instead.
                if (value != null) {
                    this.owner.playback.resume();
                    return Unit.INSTANCE;
                }
                PlaybackSession session = this.owner.playback.session;
                if (session != null) {
                    kotlinx.coroutines.Job job = session.job;
                    if (job != null) {
                        job.cancel(null);
                        // Clearing the job after cancelling means a later null does not cancel it
                        // again.
                        session.job = null;
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
