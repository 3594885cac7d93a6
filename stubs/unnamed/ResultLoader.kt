// Stand-in for a loader whose action yields a pending (text, time) pair for a sink.
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class TimeValue(@JvmField val value: Long)

class ResultLoader(private val action: SuspendAction, val sink: TextSink?) {
  private var pending: Pair<*, *>? = null
  var done = false

  /** Runs the action and keeps its pair as the pending value. */
  fun load(cont: Continuation<Any?>): Any? =
      suspend { pending = suspendCoroutineUninterceptedOrReturn<Any?> { action(it) } as Pair<*, *>? }
          .startCoroutineUninterceptedOrReturn(cont)

  companion object {
    @JvmStatic fun pendingValue(loader: ResultLoader): Pair<*, *>? = loader.pending
  }
}
