// Stand-in for kotlinx.coroutines' internal CancellableContinuationImpl: a suspension point that
// other code resumes once, or that the job's cancellation ends.
package unnamed

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

class PendingContinuation(val resumeMode: Int, private val delegate: Continuation<Any?>) : Continuation<Any?> {
  private object Undecided

  private object Suspended

  private class Done(val result: Result<Any?>)

  private val state = AtomicReference<Any>(Undecided)

  override val context: CoroutineContext
    get() = delegate.context

  /** Ends the suspension with a CancellationException when the caller's job is cancelled. */
  @OptIn(InternalCoroutinesApi::class)
  fun initCancellability() {
    context[Job]?.invokeOnCompletion(onCancelling = true, invokeImmediately = true) { cause ->
      if (cause != null) resumeWith(Result.failure(cause as? CancellationException ?: CancellationException(cause.message)))
    }
  }

  /** Runs [handler] if the caller's job is cancelled. */
  @OptIn(InternalCoroutinesApi::class)
  fun invokeOnCancellation(handler: (Throwable?) -> Unit) {
    context[Job]?.invokeOnCompletion(onCancelling = true, invokeImmediately = true) { cause -> if (cause != null) handler(cause) }
  }

  /** The outcome if it came already, else COROUTINE_SUSPENDED (the delegate is resumed later). */
  fun getResult(): Any? {
    if (state.compareAndSet(Undecided, Suspended)) return COROUTINE_SUSPENDED
    return (state.get() as Done).result.getOrThrow()
  }

  fun resume(value: Any?) = resumeWith(Result.success(value))

  override fun resumeWith(result: Result<Any?>) {
    while (true) {
      when (state.get()) {
        Undecided -> if (state.compareAndSet(Undecided, Done(result))) return
        Suspended -> if (state.compareAndSet(Suspended, Done(result))) return delegate.resumeWith(result)
        else -> return
      }
    }
  }
}
