// Stand-in for kotlinx.coroutines' builders as compiled fragments call them: with the
// continuation passed by hand, and with Java blocks that take a scope and a continuation.
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CoroutineRunner {
  private class ScopeAdapter(scope: CoroutineScope) : CoroutineScopeHandle, CoroutineScope by scope

  private class ContinuationAdapter(delegate: Continuation<Any?>) :
      CoroutineContinuation, Continuation<Any?> by delegate

  /** Runs [block] (a Function2 of scope and continuation) with the caller's continuation. */
  @Suppress("UNCHECKED_CAST")
  private suspend fun runBlock(block: Any, scope: CoroutineScope): Any? =
      suspendCoroutineUninterceptedOrReturn { cont ->
        (block as (Any?, Any?) -> Any?).invoke(ScopeAdapter(scope), ContinuationAdapter(cont))
      }

  /** `scope.launch(context, start, block)`; [mask] marks which of context and start are defaults. */
  @JvmStatic
  fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: Any, mask: Int): Job =
      scope.launch(
          if (mask and 1 != 0 || context == null) EmptyCoroutineContext else context,
          if (mask and 2 != 0 || start == null) CoroutineStart.DEFAULT else start,
      ) {
        runBlock(block, this)
      }

  /** `withContext(context) { block }` with the continuation passed by hand. */
  @JvmStatic
  fun withContext(context: CoroutineContext, block: Any, cont: Continuation<Any?>): Any? =
      suspend { withContext(context) { runBlock(block, this) } }.startCoroutineUninterceptedOrReturn(cont)
}

object Scopes {
  /** `coroutineScope { block }` with the continuation passed by hand. */
  @JvmStatic
  @Suppress("UNCHECKED_CAST")
  fun withChildScope(block: Any, cont: Continuation<Any?>): Any? =
      suspend { coroutineScope { (block as suspend CoroutineScope.() -> Any?).invoke(this) } }
          .startCoroutineUninterceptedOrReturn(cont)
}

object FlowUtils {
  /** `flow.first()` with the continuation passed by hand. */
  @JvmStatic
  fun collectFirst(flow: Flow<*>, cont: Continuation<Any?>): Any? =
      suspend { flow.first() }.startCoroutineUninterceptedOrReturn(cont)
}

object ContinuationUtils {
  @JvmStatic
  fun intercepted(cont: Continuation<Any?>): Continuation<Any?> =
      cont.context[ContinuationInterceptor]?.interceptContinuation(cont) ?: cont
}

object IoDispatcher {
  @JvmField val instance: CoroutineDispatcher = Dispatchers.IO

  val INSTANCE: CoroutineDispatcher
    get() = instance
}

/** The main thread's dispatcher: posts to the main Looper. */
object MainDispatcher {
  @JvmField
  val instance: CoroutineDispatcher =
      object : CoroutineDispatcher() {
        private val handler = android.os.Handler(android.os.Looper.getMainLooper())

        override fun isDispatchNeeded(context: CoroutineContext) =
            android.os.Looper.myLooper() != android.os.Looper.getMainLooper()

        override fun dispatch(context: CoroutineContext, block: Runnable) {
          handler.post(block)
        }
      }
}
