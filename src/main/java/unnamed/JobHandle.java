/*
 * Interface for a job-like handle whose implementers report state and activity, accept
 * cancellation with a cause, attach children, await a result, register completion handlers and can
 * be started explicitly.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.jvm.functions.Function1;

public interface JobHandle extends ContextElement {
    JobState getState();

    void cancelWith(CancellationException cause);

    boolean isActive();

    ChildAttachment attachChild(kotlinx.coroutines.Job child);

    CancellationException getCancellationCause();

    Object awaitResult(ContinuationFrame continuation);

    HandlerRegistration registerHandler(Function1 handler);

    HandlerRegistration attachHandler(boolean onCancelling, boolean invokeImmediately, CompletionCallback handler);

    boolean start();
}
