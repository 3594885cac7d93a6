/*
 * Runs one suspending task on target, chosen by kind: a worker block in a child scope, an
 * animation move, two kinds of flow collection, a plain suspend action, or a two-step config sync.
 * invoke builds a fresh instance through create and starts invokeSuspend. label records the step
 * reached, so a resumption continues after the call that suspended. Kinds 0 to 4 have a single
 * step, and kind 5 has two.
 */
package unnamed

class ScopedTaskLambda(
    val target: Any?,
    completion: ContinuationHandle?,
    val kind: Int,
) : SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * 0 before the first run and 1 after the single step, or after the ui_config step for kind 5;
     * kind 5 uses 2 after workflows.
     */
    var label: Int = 0

    // kind selects which task body this lambda runs
    override fun create(value: Any?, completion: ContinuationHandle): ContinuationHandle {
        return when (kind) {
            // Each cast checks target's type here, so a target of the wrong type for its kind
            // fails with ClassCastException when the instance is created, before any task work
            // starts.
            0 -> ScopedTaskLambda(target as ScopedWorker, completion, 0)
            1 -> ScopedTaskLambda(target as OffsetAnimationState, completion, 1)
            2 -> ScopedTaskLambda(target as FlowObserver, completion, 2)
            3 -> ScopedTaskLambda(target as FlowWatcher, completion, 3)
            4 -> ScopedTaskLambda(target as SuspendAction, completion, 4)
            else -> ScopedTaskLambda(target as ConfigSyncer, completion, 5)
        }
    }

    /**
     * The casts throw unless p1 is a CoroutineScopeHolder and p2 a ContinuationHandle; create
     * ignores the scope it receives.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as CoroutineScopeHolder
        val completion = p2 as ContinuationHandle
        return when (kind) {
            0 -> (create(scope, completion) as ScopedTaskLambda).invokeSuspend(Unit)
            1 -> (create(scope, completion) as ScopedTaskLambda).invokeSuspend(Unit)
            2 -> (create(scope, completion) as ScopedTaskLambda).invokeSuspend(Unit)
            3 -> (create(scope, completion) as ScopedTaskLambda).invokeSuspend(Unit)
            4 -> (create(scope, completion) as ScopedTaskLambda).invokeSuspend(Unit)
            else -> (create(scope, completion) as ScopedTaskLambda).invokeSuspend(Unit)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                // Every branch follows the same pattern. At label 0 the result is checked, label
                // is set before the suspending call, and COROUTINE_SUSPENDED is passed up. A later
                // resumption at label 1 only rethrows a failed result and returns Unit.
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val worker = target as ScopedWorker
                    this.label = 1
                    // this is passed as the continuation, so when withChildScope suspends, its
                    // completion resumes this lambda at label 1.
                    val outcome = Scopes.withChildScope(WorkerBlock(worker, null, 3), this)
                    if (outcome === suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            1 -> {
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val animatable = (target as OffsetAnimationState).animatable
                    // packs two NaN floats
                    val offset = PackedOffset(9205357640488583168L)
                    this.label = 1
                    if (animatable.moveTo(this, offset) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            2 -> {
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val observer = target as FlowObserver
                    this.label = 1
                    // A new holder per run, so values kept by one collection never carry into
                    // another run.
                    val holder = LatestValueRef()
                    val outcome = observer.source.flow().collect(CollectorLambda(holder, 5, observer), this)
                    if (outcome === suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            3 -> {
                val watcher = target as FlowWatcher
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    // The flow and collector are built before label is set, and each run gets its
                    // own StateRef.
                    val state = StateRef()
                    val flow = watcher.source.flow()
                    val collector = CollectorLambda(state, 9, watcher)
                    this.label = 1
                    if (flow.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            4 -> {
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val action = target as SuspendAction
                    this.label = 1
                    // The action gets this as its continuation, and its result is checked only for
                    // the suspension marker.
                    if (action.invoke(this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            else -> {
                val syncer = target as ConfigSyncer
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        // Label 2 is the resumption after workflows, so only the failure check
                        // remains.
                        if (label == 2) {
                            ResultChecks.throwOnFailure(result)
                            return Unit
                        }
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val uiConfigBlock = ConfigSyncBlock(syncer, null, 0)
                    // After a resumption at label 1 the code falls through to the workflows step
                    // rather than returning.
                    this.label = 1
                    if (ConfigSyncer.syncSection(syncer, "ui_config", uiConfigBlock, this) === suspended) {
                        return suspended
                    }
                }
                val workflowsBlock = ConfigSyncBlock(syncer, null, 1)
                // Sections always sync in this order. Example: if ui_config suspends, resuming at
                // 1 goes on to workflows; if workflows then suspends, resuming at 2 returns Unit
                // at once.
                this.label = 2
                if (ConfigSyncer.syncSection(syncer, "workflows", workflowsBlock, this) === suspended) {
                    return suspended
                }
                return Unit
            }
        }
    }
}
