// Stand-in for the Kotlin runtime's internal continuation and suspend-lambda bases (ContinuationImpl,
// SuspendLambda), which compiled fragments extend: a frame runs invokeSuspend on each resume and
// hands the outcome to its completion once it no longer suspends.
package unnamed

import java.io.Serializable
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope

typealias ContinuationHandle = Continuation<Any?>

typealias CoroutineScopeHolder = CoroutineScope

/** A continuation as Java fragments name it; [CoroutineRunner.launch] hands them one. */
interface CoroutineContinuation : Continuation<Any?>

/** A coroutine scope as Java fragments name it; [CoroutineRunner.launch] hands them one. */
interface CoroutineScopeHandle : CoroutineScope

abstract class ContinuationFrame(private val completion: Continuation<Any?>?) :
    CoroutineContinuation, Serializable {

  override val context: CoroutineContext
    get() = completion!!.context

  /** Runs the body from its label; a failed outcome arrives as a [ResultChecks.Failure]. */
  abstract fun invokeSuspend(result: Any?): Any?

  final override fun resumeWith(result: Result<Any?>) {
    var frame = this
    var outcome = result
    while (true) {
      val completion = frame.completion ?: error("Trying to resume a continuation without completion")
      val next: Result<Any?> =
          try {
            val value = frame.invokeSuspend(outcome.exceptionOrNull()?.let { ResultChecks.Failure(it) } ?: outcome.getOrNull())
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
          } catch (e: Throwable) {
            Result.failure(e)
          }
      if (completion is ContinuationFrame) {
        frame = completion
        outcome = next
      } else {
        completion.resumeWith(next)
        return
      }
    }
  }
}

abstract class SuspendLambdaBase(val arity: Int, completion: Continuation<Any?>?) :
    ContinuationFrame(completion) {

  open fun create(completion: Continuation<Any?>): Continuation<Any?> =
      throw UnsupportedOperationException("create(Continuation) has not been overridden")

  open fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> =
      throw UnsupportedOperationException("create(Any?, Continuation) has not been overridden")

  open fun create(value: Any?, completion: CoroutineContinuation): CoroutineContinuation =
      throw UnsupportedOperationException("create(Any?, CoroutineContinuation) has not been overridden")
}

typealias BaseSuspendLambda = SuspendLambdaBase
