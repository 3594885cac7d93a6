// Stand-in for the listener adapters of merged lambdas: for the purchases library kind 0 reports
// success and kind 1 an error; kinds 3 and 4 hand a task's result or error to a callback.
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ListenerAdapter implements Function1 {
    public final Object listener;
    public final int kind;

    public ListenerAdapter(Listener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    public ListenerAdapter(int kind, Object listener) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        if (kind >= 3) return ((Function1) listener).invoke(value);
        if (kind == 0) ((Listener) listener).onSuccess(value);
        else ((Listener) listener).onError((PurchaseResult) value);
        return Unit.INSTANCE;
    }
}
