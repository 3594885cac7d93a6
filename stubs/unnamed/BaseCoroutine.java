// Stand-in for kotlinx.coroutines' AbstractCoroutine as fragments extend it: the real coroutine job,
// with the Job calls under their fragment names and onCompleted hearing the value or the failure.
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.ChildJob;
import kotlinx.coroutines.Job;

public abstract class BaseCoroutine extends AbstractCoroutine<Object> implements JobHandle {
    public BaseCoroutine(ExecutionContext context, boolean active) {
        super(context, true, active);
    }

    @Override
    protected void onCancelled(Throwable cause, boolean handled) {
        // Unlike kotlinx.coroutines, where a failure goes to onCancelled and onCompleted hears
        // only a normal result, this stub hands the failure cause to onCompleted.
        onCompleted(cause);
    }

    @Override
    public JobState getState() {
        return isCompleted() ? JobState.Completed : isCancelled() ? JobState.Cancelling : isActive() ? JobState.Active : JobState.New;
    }

    @Override
    public void cancelWith(CancellationException cause) {
        cancel(cause);
    }

    @Override
    public ChildAttachment attachChild(Job child) {
        return attachChild((ChildJob) child)::dispose;
    }

    @Override
    public CancellationException getCancellationCause() {
        return getCancellationException();
    }

    @Override
    public Object awaitResult(ContinuationFrame continuation) {
        return join(continuation);
    }

    @Override
    public HandlerRegistration registerHandler(Function1 handler) {
        return invokeOnCompletion(handler)::dispose;
    }

    @Override
    public HandlerRegistration attachHandler(boolean onCancelling, boolean invokeImmediately, CompletionCallback handler) {
        return invokeOnCompletion(onCancelling, invokeImmediately, cause -> {
            handler.invoke();
            return Unit.INSTANCE;
        })::dispose;
    }
}
