// Stand-in for the purchases library's result callbacks: run the work on success (null), hand
// an error on.
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ResultCallback implements Function1 {
    public final Function0 onSuccess;
    public final Function1 onError;

    public ResultCallback(Function0 onSuccess, Function1 onError) {
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public Object invoke(Object error) {
        if (error == null) onSuccess.invoke();
        else onError.invoke(error);
        return Unit.INSTANCE;
    }
}
