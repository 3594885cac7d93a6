// Stand-ins for the state holders that a view and its store share, and for the launch blocks
// that keep them in step: each collects one side's values into the other.
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ValueStore {
  @JvmField val state = MutableStateFlow<Any?>(null)
}

class ValueObserver {
  @JvmField val state = MutableStateFlow<Any?>(null)
}

class RiveStateController(@JvmField val stateSource: RiveStateSource) {
  @JvmField var shown: Any? = null
}

/** A launch block that hands each value of [from] to [to], then runs [after]. */
open class ForwardingTask protected constructor(
    private val from: StateFlow<Any?>,
    private val to: MutableStateFlow<Any?>,
    private val after: Runnable?,
) : (Any?, Any?) -> Any? {
  /** Kind 1 shows the store's values to the observer; kind 2 writes the observer's back. */
  constructor(store: ValueStore, observer: ValueObserver, completion: Continuation<Any?>?, kind: Int) :
      this(if (kind == 1) store.state else observer.state, if (kind == 1) observer.state else store.state, null)

  @Suppress("UNCHECKED_CAST")
  override fun invoke(scope: Any?, cont: Any?): Any? =
      suspend { from.collect { to.value = it; after?.run() } }.startCoroutineUninterceptedOrReturn(cont as Continuation<Any?>)
}

class StateCollectTask : ForwardingTask {
  constructor(source: RiveStateSource, store: ValueStore, completion: Continuation<Any?>?, kind: Int) :
      super(store.state, source.state, null)

  constructor(store: ValueStore, source: RiveStateSource, completion: Continuation<Any?>?) :
      super(source.state, store.state, null)
}

class MultiArgTask(
    controller: RiveStateController, source: RiveStateSource, store: ValueStore, after: TaggedRunnable,
    completion: Continuation<Any?>?, kind: Int,
) : ForwardingTask(store.state, source.state, after)

class TripleArgTask(source: RiveStateSource, store: ValueStore, after: TaggedRunnable, completion: Continuation<Any?>?, kind: Int) :
    ForwardingTask(source.state, store.state, after)

/** Kind 17: the controller shows the source's current state. */
class TaggedRunnable(@JvmField val first: Any?, @JvmField val kind: Int, @JvmField val second: Any?) : Runnable {
  override fun run() {
    (second as RiveStateController).shown = (first as RiveStateSource).state.value
  }
}
