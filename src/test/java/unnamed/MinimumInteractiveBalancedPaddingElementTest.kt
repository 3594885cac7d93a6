/*
 * Checks how MinimumInteractiveBalancedPaddingElement creates, updates and compares its node. Each
 * element is built by reflection through its (Boolean, Boolean, AnimationSpec) constructor, which
 * is first made accessible.
 */
package unnamed

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.ui.node.ModifierNodeElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MinimumInteractiveBalancedPaddingElementTest {
  /**
   * An anonymous spec, so the spec stored on the node can be checked by identity.
   */
  private val spec = object : AnimationSpec<Float> {}

  @Suppress("UNCHECKED_CAST")
  private fun element(leading: Boolean, trailing: Boolean) =
      Class.forName("unnamed.MinimumInteractiveBalancedPaddingElement")
          .getDeclaredConstructor(Boolean::class.java, Boolean::class.java, AnimationSpec::class.java)
          .apply { isAccessible = true }
          .newInstance(leading, trailing, spec) as ModifierNodeElement<MinimumInteractiveBalancedPaddingNode>

  @Test
  fun createsUpdatesAndComparesNodes() {
    // Visible leading or trailing content starts the node's alpha at 0; with neither, alpha starts
    // at 1.
    assertEquals(0f, element(true, false).create().alpha.value)
    assertEquals(0f, element(false, true).create().alpha.value)
    val node = element(false, false).create()
    assertEquals(1f, node.alpha.value)

    // Updating an existing node copies the flag and the spec onto it and drops alpha to 0.
    element(false, true).update(node)
    assertTrue(node.hasVisibleTrailingContent)
    assertSame(spec, node.animationSpec)
    assertEquals(0f, node.alpha.value)

    // Elements built with equal arguments are equal and hash alike; elements with different flags
    // are not equal.
    assertEquals(element(true, false), element(true, false))
    assertEquals(element(true, false).hashCode(), element(true, false).hashCode())
    assertNotEquals(element(true, false), element(false, true))
  }
}
