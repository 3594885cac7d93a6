// Stand-in for merged suspend lambdas run as a block: kind 12 sets up a Rive view, kind 23 fades a
// balanced-padding node's alpha to its target.
package unnamed

import com.jalderix.nitro.rive.HybridRiveView
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class RiveViewSetup(@JvmField val captured: Any?, completion: Continuation<Any?>?, @JvmField val kind: Int) :
    suspend (CoroutineScope) -> Any? {
  override suspend fun invoke(scope: CoroutineScope): Any? {
    if (kind == 12) return (captured as HybridRiveView).setup()
    val node = captured as MinimumInteractiveBalancedPaddingNode
    // Faded out while leading or trailing content shows, as the element's create starts it.
    val target = if (node.hasVisibleLeadingContent || node.hasVisibleTrailingContent) 0f else 1f
    return node.alpha.animateTo(target, node.animationSpec)
  }
}
