/*
 * Drives single rendering, layout, state, hover and drawing pieces with hand-made inputs, then
 * reads back what they record. Text lands in a ComposerImpl and painting lands in a ContentScope
 * layer, and the assertions inspect their drawn lists. StateGetter is switched by kind code over
 * MutableValueHolder values. Hover coroutines run through CoroutineRunner in the node's own scope.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComposeFragmentsTest {
  @Test
  fun textRendererDrawsTextWithItsModifierAndOnlyWhenNotBlank() {
    // Renders into a fresh ComposerImpl, so every call starts with empty drawn and groups lists.
    fun draw(text: String, kind: Int, changed: Int = 0) = ComposerImpl().also { TextContentRenderer(text, kind).invoke(it, changed) }
    assertEquals(listOf(DrawnText("Hi", null)), draw("Hi", 2).drawn)
    // Kind 0 adds one semantics entry to the modifier, while kinds 1 and 2 draw with a null
    // modifier.
    assertEquals(1, (draw("Hi", 0).drawn.single() as DrawnText).modifier!!.semantics.size)
    val blank = draw(" ", 1)
    assertTrue(blank.drawn.isEmpty() && blank.groups.isEmpty())
    assertEquals(listOf(DrawnText("Hi", null)), draw("Hi", 1).drawn)
    // A changed mask of 2 with kind 5 skips drawing entirely.
    assertTrue(draw("Hi", 5, changed = 2).drawn.isEmpty())
  }

  private class Child(private val base: Int) : IntrinsicMeasurable {
    override fun minIntrinsicWidth(height: Int) = base + height

    override fun maxIntrinsicWidth(height: Int) = 2 * base + height

    override fun minIntrinsicHeight(width: Int) = base * 100 / width

    override fun maxIntrinsicHeight(width: Int) = 2 * base * 100 / width
  }

  @Test
  fun intrinsicSizesComeFromMeasuringTheChildren() {
    val scope = object : IntrinsicScope {
      override val layoutDirection = DirectionMode.Ltr
    }
    val children = listOf(Child(10), Child(30))
    // For height 1 the min widths are 11 and 31 and the max widths 21 and 61. For width 50 the min
    // heights are 20 and 60 and the max heights 40 and 120. Each result is the larger child's
    // value.
    assertEquals(31, StackMeasurePolicy.minIntrinsicWidth(scope, children, 1))
    assertEquals(61, StackMeasurePolicy.maxIntrinsicWidth(scope, children, 1))
    assertEquals(60, StackMeasurePolicy.minIntrinsicHeight(scope, children, 50))
    assertEquals(120, StackMeasurePolicy.maxIntrinsicHeight(scope, children, 50))
  }

  @Test
  fun stateGetterReadsWritesAndWraps() {
    val value = object : ResolvedValue {}
    assertSame(value, StateGetter(MutableValueHolder(value), 0).invoke())
    // Kind 9 throws on a null value, while kind 10 lets null through.
    assertThrows(IllegalStateException::class.java) { StateGetter(MutableValueHolder(null), 9).invoke() }
    assertNull(StateGetter(MutableValueHolder(null), 10).invoke())
    assertNull(StateGetter(null, 2).invoke())
    assertEquals(listOf(1), StateGetter(MutableValueHolder(listOf(1)), 2).invoke())
    val flag = MutableValueHolder(true)
    // After kind 4 runs on a true flag, kind 3 reads it back as false.
    StateGetter(flag, 4).invoke()
    assertEquals(false, StateGetter(flag, 3).invoke())
    val trigger = MutableValueHolder(null)
    StateGetter(trigger, 5).invoke()
    assertEquals(Unit, trigger.value)
    val callback = MutableValueHolder { x: Any? -> "got $x" }
    assertEquals("got 1", (StateGetter(callback, 6).invoke() as FunctionHolder)(1))
    assertEquals("got 2", (StateGetter(callback, 8).invoke() as FunctionAdapter)(2))
    var made = 0
    val factory = MutableValueHolder { made++; object : FactoryResult {} }
    // Kind 7 calls the stored factory on each read instead of caching, so two reads make two
    // objects.
    assertNotSame(StateGetter(factory, 7).invoke(), StateGetter(factory, 7).invoke())
    assertEquals(2, made)
  }

  @Test
  fun hoverEnterEmitsOneStartAndExitEmitsItsEnd() {
    val sink = EventSink()
    val node = EventNode(sink)
    // Launches a ToggleCoroutine in the node's scope, where state 0 is the enter and state 1 the
    // exit.
    fun hover(state: Int) = CoroutineRunner.launch(node.getScope(), null, null, ToggleCoroutine(node, null, state), 3)
    hover(0)
    // A second enter while already hovering emits no new start event.
    hover(0)
    val start = node.startEvent!!
    assertEquals(listOf<Any>(start), sink.events)
    hover(1)
    assertEquals(listOf(start, EndEvent(start)), sink.events)
    assertNull(node.startEvent)
  }

  @Test
  fun painterNodeDrawsItsLayerThenTheContentAndRebuildsItWhenInvalidated() {
    fun node(radius: Float) = PainterNode().apply {
      painter = ImagePainter(radius)
      alignment = ContentAlignment(8f, ColorTokens.Black)
    }
    val painted = node(4f)
    val scope = ContentScope(0x0000006400000032L)
    // Drawing records the cached drawer's layer first and then the content, with the scope's
    // packed value as the layer's paint.
    painted.draw(scope)
    val drawer = painted.cachedDrawer
    assertEquals(listOf(drawer.layer, "content"), scope.layer.lock.drawn.map { it.what })
    assertEquals(0x0000006400000032L, scope.layer.lock.drawn[0].paint)
    // Later draws reuse the cached drawer until onInvalidated, which also registers the node with
    // NodeOwner.
    painted.draw(scope)
    assertSame(drawer, painted.cachedDrawer)
    painted.onInvalidated()
    assertTrue(painted in NodeOwner.invalidated)
    painted.draw(scope)
    assertNotSame(drawer, painted.cachedDrawer)

    // Equality and hash follow the painter and alignment, so a node with another radius is not
    // equal.
    assertEquals(node(4f), painted)
    assertEquals(node(4f).hashCode(), painted.hashCode())
    assertNotEquals(node(2f), painted)
  }
}
