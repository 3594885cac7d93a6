// Stand-in for the library internals that ScopedTaskLambda's kinds work on: a worker run in a
// child scope, an offset snapped to a target, flows collected into observers and a remote config
// synced section by section.
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Work that runs in a child scope of its caller, which waits for all it launches there. */
class ScopedWorker(val work: suspend CoroutineScope.() -> Unit)

/** The merged block lambda that runs a [ScopedWorker] (kind 3). */
class WorkerBlock(@JvmField val worker: ScopedWorker, completion: Continuation<Any?>?, @JvmField val kind: Int) :
    suspend (CoroutineScope) -> Any? {
  override suspend fun invoke(scope: CoroutineScope): Any? = worker.work(scope)
}

/** Compose's Offset, packed: x in the high 32 bits, y in the low, as float bits. */
data class PackedOffset(val packed: Long)

class OffsetAnimatable(var value: PackedOffset) {
  /** snapTo: moves to [target] at once; it never waits, so [cont] is not resumed later. */
  fun moveTo(cont: Continuation<Any?>, target: PackedOffset): Any? {
    value = target
    return Unit
  }
}

class OffsetAnimationState(val animatable: OffsetAnimatable)

/** A source of values as a flow. */
class FlowSource(private val values: Flow<Any?>) {
  fun flow() = values
}

/** `collect(collector)` with the continuation passed by hand. */
fun <T> Flow<T>.collect(collector: FlowCollector<T>, cont: Continuation<Any?>): Any? =
    suspend { collect(collector) }.startCoroutineUninterceptedOrReturn(cont)

/** Hears each value of [source]. */
class FlowObserver(val source: FlowSource, val onValue: (Any?) -> Unit)

/** Hears each value of [source] with the one before it. */
class FlowWatcher(val source: FlowSource, val onChange: (previous: Any?, current: Any?) -> Unit)

/** A value a collector keeps between emissions. */
class LatestValueRef {
  @JvmField var value: Any? = null
}

typealias StateRef = LatestValueRef

/** The merged collector lambda: kind 5 hands a [FlowObserver] each value, kind 9 a [FlowWatcher] each change. */
class CollectorLambda(private val ref: LatestValueRef, private val kind: Int, private val owner: Any) : FlowCollector<Any?> {
  override suspend fun emit(value: Any?) {
    if (kind == 5) (owner as FlowObserver).onValue(value) else (owner as FlowWatcher).onChange(ref.value, value)
    ref.value = value
  }
}

/** A remote config kept by section; [fetch] loads one section's data by name. */
class ConfigSyncer(private val fetch: suspend (String) -> Any?) {
  var uiConfig: Any? = null
  var workflows: Any? = null

  companion object {
    /** Fetches [section] and hands its data to [block]. */
    @JvmStatic
    fun syncSection(syncer: ConfigSyncer, section: String, block: ConfigSyncBlock, cont: Continuation<Any?>): Any? =
        suspend { block(syncer.fetch(section)) }.startCoroutineUninterceptedOrReturn(cont)
  }
}

/** The merged lambda that stores a synced section: kind 0 the UI config, kind 1 the workflows. */
class ConfigSyncBlock(@JvmField val syncer: ConfigSyncer, completion: Continuation<Any?>?, @JvmField val kind: Int) :
    suspend (Any?) -> Any? {
  override suspend fun invoke(data: Any?): Any? {
    if (kind == 0) syncer.uiConfig = data else syncer.workflows = data
    return Unit
  }
}
