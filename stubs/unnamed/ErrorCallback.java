// Stand-in for the purchases library's error callbacks; kind 0 fails a login.
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ErrorCallback implements Function1 {
    public final Object target;
    public final int kind;

    public ErrorCallback(PurchasesCore core, int kind) {
        this.target = core;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object error) {
        ((PurchasesCore) target).finishLogin(false);
        return Unit.INSTANCE;
    }
}
