// Stand-in for Compose UI's platform text input as its host (the input method) sees it: a request
// for a session, the session it starts for a view, and the lambdas that run one session at a time.
package unnamed

import android.view.View
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job

/** What a text field asks the input method for: its input type (EditorInfo.inputType). */
class SessionRequest(val inputType: Int)

/** The input method: which view it serves and for which request. */
class SessionService {
  var view: View? = null
  var request: SessionRequest? = null
}

/** A session scope bound to a view. */
interface ViewBoundSession {
  val view: View

  /** Runs a session for [request]; it ends only by cancellation, and it suspends [continuation] until then. */
  fun startSession(request: SessionRequest?, continuation: ContinuationFrame)
}

/** One running session: its request and the job that ends it. */
class InputSession(val request: SessionRequest?, val job: Job)

/** The frame of [ViewCoroutineScope.startSession]: on resume it enters it again, marked as resumed. */
class SessionContinuation(private val owner: ViewCoroutineScope, completion: ContinuationFrame) : ContinuationFrame(completion) {
  @JvmField var label = 0
  @JvmField var result: Any? = null

  override fun invokeSuspend(result: Any?): Any? {
    this.result = result
    label = label or Int.MIN_VALUE
    owner.startSession(null, this)
    return COROUTINE_SUSPENDED
  }
}

/** The merged initializer lambda (kind 5): the session for the request, ended by [job]. */
class RequestLambda(private val request: SessionRequest?, private val kind: Int, private val owner: ViewCoroutineScope) :
    (Job) -> InputSession {
  override fun invoke(job: Job) = InputSession(request, job)
}

/** The merged session lambda (kind 4): the input method serves the view for the request until cancelled. */
class SessionLambda(private val owner: ViewCoroutineScope, completion: Continuation<Any?>?, private val kind: Int) :
    suspend (InputSession) -> Nothing {
  override suspend fun invoke(session: InputSession): Nothing {
    owner.owner.view = owner.view
    owner.owner.request = session.request
    awaitCancellation()
  }
}

/** The merged scope lambda (kind 20): starts a session, cancelling and awaiting the previous one first. */
class SessionScopeLambda(
    private val initializer: RequestLambda,
    private val pending: AtomicReference<Any?>,
    private val session: SessionLambda,
    completion: Continuation<Any?>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {
  override suspend fun invoke(scope: CoroutineScope): Any? {
    val started = initializer(scope.coroutineContext.job)
    (pending.getAndSet(started) as InputSession?)?.job?.cancelAndJoin()
    try {
      session(started)
    } finally {
      pending.compareAndSet(started, null)
    }
  }
}
