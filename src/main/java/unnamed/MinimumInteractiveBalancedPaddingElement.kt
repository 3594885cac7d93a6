/*
 * Describes a Compose modifier node for padding from two flags and a float animation spec.
 * create() builds the node and seeds its alpha Animatable. Compose calls update() on the reused
 * node when a new element is not equal to the previous one. update() copies the fields and then
 * launches a coroutine on the node's scope. equals and hashCode cover all three values.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.ui.node.ModifierNodeElement
import kotlinx.coroutines.launch

private class MinimumInteractiveBalancedPaddingElement(
    val hasVisibleLeadingContent: Boolean,
    val hasVisibleTrailingContent: Boolean,
    val animationSpec: AnimationSpec<Float>
) : ModifierNodeElement<MinimumInteractiveBalancedPaddingNode>() {

    override fun create(): MinimumInteractiveBalancedPaddingNode {
        return MinimumInteractiveBalancedPaddingNode().apply {
            hasVisibleLeadingContent = this@MinimumInteractiveBalancedPaddingElement.hasVisibleLeadingContent
            hasVisibleTrailingContent = this@MinimumInteractiveBalancedPaddingElement.hasVisibleTrailingContent
            animationSpec = this@MinimumInteractiveBalancedPaddingElement.animationSpec
            // An alpha of 0f is used when either side is visible and 1f otherwise. For example,
            // leading=true and trailing=false start at 0f.
            alpha = Animatable(
                if (hasVisibleLeadingContent || hasVisibleTrailingContent) 0f else 1f
            )
        }
    }

    override fun update(node: MinimumInteractiveBalancedPaddingNode) {
        node.hasVisibleLeadingContent = hasVisibleLeadingContent
        node.hasVisibleTrailingContent = hasVisibleTrailingContent
        node.animationSpec = animationSpec

        // A new coroutine is launched on the node's own scope on every update, and it receives the
        // node.
        node.coroutineScope.launch(
            block = RiveViewSetup(node, null, 23) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit,
        )
    }

    /**
     * When all three values match, Compose treats the elements as equal and skips update().
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MinimumInteractiveBalancedPaddingElement) return false
        if (hasVisibleLeadingContent != other.hasVisibleLeadingContent) return false
        if (hasVisibleTrailingContent != other.hasVisibleTrailingContent) return false
        if (animationSpec != other.animationSpec) return false
        return true
    }

    /**
     * This uses the usual 31-multiplier combination, consistent with equals. For example, true,
     * false and spec hash h give (31*1231+1237)*31+h = 1221338+h.
     */
    override fun hashCode(): Int {
        val result = hasVisibleLeadingContent.hashCode()
        val withTrailing = 31 * result + hasVisibleTrailingContent.hashCode()
        return 31 * withTrailing + animationSpec.hashCode()
    }

    override fun toString(): String {
        return "MinimumInteractiveBalancedPaddingElement(" +
            "hasVisibleLeadingContent=" + hasVisibleLeadingContent +
            ", hasVisibleTrailingContent=" + hasVisibleTrailingContent +
            ", animationSpec=" + animationSpec +
            ")"
    }
}
