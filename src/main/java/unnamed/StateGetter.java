/*
 * A Function0 that reads or updates one MutableValueHolder, and the kind value picks the
 * behaviour. Some kinds return the held value, requiring it to be non-null. Others toggle a
 * Boolean, store Unit, wrap a held function, or invoke a held factory.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class StateGetter implements Function0 {
    public final int kind;
    public final MutableValueHolder state;

    public StateGetter(MutableValueHolder state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Kinds 0, 1 and 9 behave the same. They return the held ResolvedValue, and a null one is
        // passed to Failures.illegalState with "Required value was null.".
        switch (this.kind) {
            case 0: {
                ResolvedValue value = (ResolvedValue) this.state.getValue();
                if (value != null) {
                    return value;
                }
                Failures.illegalState("Required value was null.");
                Unreachable.raise();
                return null;
            }
            case 1: {
                ResolvedValue value = (ResolvedValue) this.state.getValue();
                if (value != null) {
                    return value;
                }
                Failures.illegalState("Required value was null.");
                Unreachable.raise();
                return null;
            }
            case 2: {
                MutableValueHolder state = this.state;
                // Only this kind tolerates a null holder, returning null instead of reading from
                // it.
                return state == null ? null : ((List) state.getValue());
            }
            case 3: {
                Boolean value = (Boolean) this.state.getValue();
                // Unboxing makes a null held value fail with a NullPointerException before it is
                // returned.
                value.booleanValue();
                return value;
            }
            case 4: {
                // Flips the held Boolean. A null value fails when it is unboxed.
                this.state.setValue(!((Boolean) this.state.getValue()));
                return Unit.INSTANCE;
            }
            case 5: {
                Unit unit = Unit.INSTANCE;
                // Writes Unit into the holder and also returns it.
                this.state.setValue(unit);
                return unit;
            }
            case 6: {
                return new FunctionHolder((Function1) this.state.getValue());
            }
            case 7: {
                // The held value must be a Function0. Its result is cast to FactoryResult.
                return (FactoryResult) ((Function0) this.state.getValue()).invoke();
            }
            case 8: {
                return new FunctionAdapter((Function1) this.state.getValue());
            }
            case 9: {
                ResolvedValue value = (ResolvedValue) this.state.getValue();
                if (value != null) {
                    return value;
                }
                Failures.illegalState("Required value was null.");
                Unreachable.raise();
                return null;
            }
            default: {
                // Unlike kinds 0, 1 and 9, a null value is returned without any check.
                return (ResolvedValue) this.state.getValue();
            }
        }
    }
}
