// Stand-in for the purchases library's listener adapters: kind 0 reports success, kind 1 an error.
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

    @Override
    public Object invoke(Object value) {
        if (kind == 0) ((Listener) listener).onSuccess(value);
        else ((Listener) listener).onError((PurchaseResult) value);
        return Unit.INSTANCE;
    }
}
