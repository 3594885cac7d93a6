/*
 * Runs block once as a suspending two-argument lambda, with this instance as its continuation, and
 * kinds 0 and 1 take identical paths. invoke builds a fresh instance through create and starts it,
 * and label carries the state across a suspension.
 */
package unnamed

class BlockSuspendLambda(
    val block: (Any?) -> Any?,
    completion: ContinuationHandle?,
    val kind: Int,
) : SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {

    var label: Int = 0

    /**
     * Each invocation gets a new object starting at label 0, so one call's state is never reused
     * by another.
     */
    override fun create(value: Any?, completion: ContinuationHandle): ContinuationHandle {
        return when (kind) {
            0 -> BlockSuspendLambda(block, completion, 0)
            else -> BlockSuspendLambda(block, completion, 1)
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as CoroutineScopeHolder
        val completion = p2 as ContinuationHandle
        return when (kind) {
            0 -> (create(scope, completion) as BlockSuspendLambda).invokeSuspend(Unit)
            else -> (create(scope, completion) as BlockSuspendLambda).invokeSuspend(Unit)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        // Any label other than 0 or 1 reports an illegal state and returns null.
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    // label is set to 1 before block runs, so a resumption after suspension takes
                    // the label-1 branch, which only rethrows a failed result and returns Unit.
                    this.label = 1
                    if (block.invoke(this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            else -> {
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    this.label = 1
                    if (block.invoke(this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
        }
    }
}
