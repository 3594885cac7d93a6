// Stand-in for Compose's snapshot state: a read-only state, a mutable state with its mutation
// policy, and the pager state that fling and page-count fragments share.
package unnamed

import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

interface ReadOnlyState {
  val value: Any?
}

/** Decides whether a new value is the same as the old one, so that setting it changes nothing. */
fun interface StatePolicy {
  fun equivalent(a: Any?, b: Any?): Boolean
}

object StatePolicies {
  @JvmField val NEVER_EQUAL = StatePolicy { _, _ -> false }
  @JvmField val STRUCTURAL = StatePolicy { a, b -> a == b }
}

/** Compose's MutableState. */
open class LazyHolder(value: Any?, private val policy: StatePolicy) : ReadOnlyState {
  override var value: Any? = value
    set(new) {
      if (!policy.equivalent(field, new)) field = new
    }
}

object LazyFactory {
  /** mutableStateOf(value) with structural equality. */
  @JvmStatic fun mutableStateOf(value: Any?) = LazyHolder(value, StatePolicies.STRUCTURAL)
}

/** Compose's pager layout as measured: its current page and the size of a page with spacing. */
class SliderLayout(@JvmField val currentPage: Int, @JvmField val pageSize: Int) {
  fun nearestIndex() = currentPage
}

/** Compose's pager measure result: the scope the pager's work runs in. */
class SliderHost(@JvmField val coroutineScope: CoroutineScope)

class LayoutHolder {
  @JvmField var layout: Any? = null
}

/** The pager's running scroll, if any. */
class ScrollInProgress {
  @JvmField var job: Job? = null

  fun isEnabled() = job?.isActive == true
}

/** Compose's PagerState: the current page, its offset fraction, and the page a fling aims at. */
abstract class TickSource(currentPage: Int, currentPageOffsetFraction: Float) {
  @JvmField var page = currentPage
  @JvmField var offsetFraction = currentPageOffsetFraction
  @JvmField var targetPage = currentPage
  @JvmField val layoutHolder = LayoutHolder()
  @JvmField val animateSettle = ScrollInProgress()
  @JvmField val hostLazy = LazyHolder(null, StatePolicies.NEVER_EQUAL)

  /** The page count. */
  abstract fun resolveInt(): Int

  fun currentOffset() = offsetFraction

  /** Snaps to [index] at [offsetFraction] without animating. */
  fun settleTo(offsetFraction: Float, index: Int, forceRemeasure: Boolean) {
    page = index.coerceIn(0, maxOf(resolveInt() - 1, 0))
    this.offsetFraction = offsetFraction
    targetPage = page
  }
}

/** Kind 14: a fling's remaining distance turned into the page it will land on. */
class ScopeBoundCallback(private val owner: SliderFlingCollector, @JvmField val kind: Int, @JvmField val scope: FlingScope) :
    (Float) -> Unit {
  override fun invoke(remaining: Float) {
    val state = owner.sliderState
    val layout = state.layoutHolder.layout as SliderLayout
    val pages = if (layout.pageSize == 0) 0 else (remaining / layout.pageSize).roundToInt()
    state.targetPage = (layout.currentPage + pages).coerceIn(0, maxOf(state.resolveInt() - 1, 0))
  }
}

/** Kind 2, a launch block: stops the pager's running scroll and waits for it to end. */
class SettleLambda(private val state: TickSource, completion: Continuation<*>?, @JvmField val kind: Int) : (Any?, Any?) -> Any? {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(scope: Any?, cont: Any?): Any? =
      suspend { state.animateSettle.job?.cancelAndJoin() }.startCoroutineUninterceptedOrReturn(cont as Continuation<Any?>)
}

/** Compose's FlingBehavior. */
interface FlingHandler {
  suspend fun performFling(scope: FlingScope, initialVelocity: Float): Float
}

/** Compose's TargetedFlingBehavior: flings, tells [onRemaining] the distance left, returns the velocity left. */
interface FlingAnimator {
  suspend fun animate(scope: FlingScope, velocity: Float, onRemaining: (Float) -> Unit): Any
}

/** Compose's ScrollScope. */
interface FlingScope
