// Stand-in for the purchases library's and the slider's step callbacks. Kind 7 runs a purchase
// step or reports its error; kinds 16 and 17 report a sync outcome; kind 13 sets a slider's value.
package unnamed;

import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ThrottledAction implements Function1 {
    public final Object owner;
    public final Object first;
    public final Object second;
    public final int kind;

    public ThrottledAction(PurchasesCore core, Function0 step, SubscriptionState state, int kind) {
        this.owner = core;
        this.first = step;
        this.second = state;
        this.kind = kind;
    }

    public ThrottledAction(SyncController sync, Date startedAt, ListenerAdapter listener, int kind) {
        this.owner = sync;
        this.first = startedAt;
        this.second = listener;
        this.kind = kind;
    }

    public ThrottledAction(int kind, SubscriptionContext slider, Function1 onChange, Function0 onFinished, boolean unused) {
        this.owner = slider;
        this.first = onChange;
        this.second = onFinished;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        switch (kind) {
            case 7:
                if (value == null) ((Function0) first).invoke();
                else ((SubscriptionState) second).onError.invoke(value);
                return Unit.INSTANCE;
            case 13:
                ((SubscriptionContext) owner).onValueChange((Function1) first, (Float) value);
                if (second != null) ((Function0) second).invoke();
                return true;
            default:
                return ((ListenerAdapter) second).invoke(value);
        }
    }
}
