// Stand-in for the purchases library's result callbacks: hand an error (a Throwable or a
// PurchaseResult) on, else run the work.
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ResultCallback implements Function1 {
    public final Function0 onSuccess;
    public final Function1 onError;

    /** Kind 8 hands a de-duplicated request's answer to the caller's own callback. */
    public final ResultCallback callback;

    public ResultCallback(Function0 onSuccess, Function1 onError) {
        this.onSuccess = onSuccess;
        this.onError = onError;
        this.callback = null;
    }

    public ResultCallback(RequestCoordinator coordinator, ResultCallback callback, String appUserId, String newAppUserId, int kind) {
        this.onSuccess = null;
        this.onError = null;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object result) {
        if (callback != null) return callback.invoke(result);
        if (result instanceof Throwable || result instanceof PurchaseResult) onError.invoke(result);
        else onSuccess.invoke();
        return Unit.INSTANCE;
    }
}
