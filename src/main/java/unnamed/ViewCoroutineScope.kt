/*
 * Ties a session to a view and delegates every CoroutineScopeHolder member to the given scope.
 * startSession is a hand-written state machine that launches the session inside a child scope and
 * suspends there.
 */
package unnamed

import android.view.View
import java.util.concurrent.atomic.AtomicReference

class ViewCoroutineScope(
    override val view: View,
    val owner: SessionService,
    scope: CoroutineScopeHolder,
) : ViewBoundSession, CoroutineScopeHolder by scope {

    /**
     * Starts null and is handed to SessionScopeLambda, which receives this same reference.
     */
    val pending = AtomicReference<Any?>(null)

    override fun startSession(request: SessionRequest?, continuation: ContinuationFrame) {
        // reuse the caller's frame when it is already ours and marked for resumption
        val frame: SessionContinuation =
            if (continuation is SessionContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
                // Clearing the marker bit leaves label holding the real state before dispatch.
                continuation.label -= Int.MIN_VALUE
                continuation
            } else {
                SessionContinuation(this, continuation)
            }
        val result = frame.result
        val label = frame.label
        if (label != 0) {
            if (label != 1) {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return
            }
            ResultChecks.throwOnFailure(result)
        } else {
            ResultChecks.throwOnFailure(result)
            val initializer = RequestLambda(request, 5, this)
            val session = SessionLambda(this, null, 4)
            frame.label = 1
            if (Scopes.withChildScope(
                    SessionScopeLambda(initializer, pending, session, null, 20),
                    frame
                ) === kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
            ) {
                return
            }
        }
        // Both a resumption at label 1 and a non-suspended return from withChildScope end here, in
        // Unreachable.raise.
        Unreachable.raise()
    }
}
