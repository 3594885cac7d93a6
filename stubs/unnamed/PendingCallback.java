// Stand-in for the purchases library's queued login callback.
package unnamed;

import kotlin.jvm.functions.Function1;

public class PendingCallback {
    public final Function1 callback;

    public PendingCallback(Function1 callback) {
        this.callback = callback;
    }

    /** Answers the waiting callback as after a login that went through. */
    public void invoke() {
        callback.invoke(Boolean.TRUE);
    }
}
