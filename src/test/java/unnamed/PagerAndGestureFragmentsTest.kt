/*
 * Tests pager, gesture and playback pieces under Robolectric. They cover a LaunchHandler built
 * from a receiver plus its class, method name and signature, a windowed index range, an RTL offset
 * adapter, fling settling for a slider pager, and a collector that switches view state and
 * playback. cont discards any result it is resumed with.
 */
package unnamed

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PagerAndGestureFragmentsTest {
  private val cont =
      object : CoroutineContinuation {
        override val context = EmptyCoroutineContext

        override fun resumeWith(result: Result<Any?>) {}
      }

  @Test
  fun launchHandlerRendersThroughItsReferenceAndStartsTheControllersTasks() {
    val composer = object : ComposerScope {}
    val drawn = ArrayList<Int>()
    val render = ItemCallback { c, changed -> assertSame(composer, c); drawn.add(changed) }
    // The last argument selects the call. 0 renders through the ItemCallback, passing the composer
    // and changed flags through unchanged; 1 and 2 call start and stop with the wrapped
    // milliseconds, on the Unconfined scope.
    LaunchHandler(2, render, ItemCallback::class.java, "accept", "accept(Lunnamed/ComposerScope;I)V", 0, 0).invoke(composer, 5)
    assertEquals(listOf(5), drawn)

    val controller = SyncController(ControllerScope { CoroutineScope(Dispatchers.Unconfined) })
    LaunchHandler(2, controller, SyncController::class.java, "start", "start(J)V", 0, 1).invoke(ElapsedTime(11L), cont)
    LaunchHandler(2, controller, SyncController::class.java, "stop", "stop(J)V", 0, 2).invoke(ElapsedTime(22L), cont)
    assertEquals(listOf(0L, 11L, 22L), controller.taskValues.toList())
  }

  @Test
  fun windowedRangePadsTheIndexPageAndMovesWithTheIndex() {
    // Index 23 sits in the 10-wide page 20..29, which is padded by 5 on each side to 15 until 35.
    // Index 37 gives 25 until 45, and index 3 would give -5 until 15 but starts at 0.
    val window = WindowedRange(23, 10, 5)
    assertEquals(15 until 35, window.value)
    window.setIndex(37)
    assertEquals(25 until 45, window.value)
    window.setIndex(3)
    assertEquals(0 until 15, window.value)
  }

  @Test
  fun rtlOffsetAdapterShiftsTheStartOnlyLeftToRightOrWhenMirrored() {
    val seen = ArrayList<List<Float>>()
    val delegate = OffsetCalculator { a, b, c -> seen.add(listOf(a, b, c)); a + c }
    // The delegate records its inputs and returns a + c. Ltr subtracts the 10.7, applied as 10,
    // from both the start and the third value. Rtl leaves the start alone unless mirrored, but
    // still shifts the third value.
    assertEquals(60f, RtlOffsetAdapter({ 10.7f }, DirectionMode.Ltr, false, delegate).calculate(50f, 1f, 30f))
    RtlOffsetAdapter({ 10.7f }, DirectionMode.Rtl, false, delegate).calculate(50f, 1f, 30f)
    RtlOffsetAdapter({ 10.7f }, DirectionMode.Rtl, true, delegate).calculate(50f, 1f, 30f)
    assertEquals(listOf(listOf(40f, 1f, 20f), listOf(50f, 1f, 20f), listOf(40f, 1f, 20f)), seen)
  }

  /**
   * If the pager has a layout, the animator reports 210 remaining and expects target page 6 by
   * then. It then sets the chosen offset fraction and returns a quarter of the velocity.
   */
  private fun animator(pager: TickSource, offsetAfter: Float) =
      object : FlingAnimator {
        override suspend fun animate(scope: FlingScope, velocity: Float, onRemaining: (Float) -> Unit): Any {
          if (pager.layoutHolder.layout != null) {
            onRemaining(210f)
            assertEquals(6, pager.targetPage)
          }
          pager.offsetFraction = offsetAfter
          return velocity / 4
        }
      }

  @Test
  fun sliderFlingSettlesANearlyAlignedPagerOnItsNearestPage() = runBlocking {
    val pager = LazyIntValue(2, 0f) { 10 }
    assertEquals(10, pager.resolveInt())
    pager.layoutHolder.layout = SliderLayout(4, 100)
    pager.hostLazy.value = SliderHost(this)
    val scroll = launch { awaitCancellation() }
    pager.animateSettle.job = scroll

    // An offset of -0.0005 is close enough to snap: the page ends at 4, the fraction at 0, and the
    // running scroll job is cancelled. The fling returns 800 / 4 = 200.
    assertEquals(200f, SliderFlingCollector(animator(pager, -0.0005f), pager).performFling(object : FlingScope {}, 800f))
    assertEquals(4, pager.page)
    assertEquals(0f, pager.offsetFraction)
    scroll.join()
    assertTrue(scroll.isCancelled)
  }

  @Test
  fun sliderFlingLeavesAnAlignedOrDistantOffsetAlone() = runBlocking {
    for (offset in listOf(0f, 0.01f)) {
      val pager = LazyIntValue(2, 0f) { 10 }
      SliderFlingCollector(animator(pager, offset), pager).performFling(object : FlingScope {}, 800f)
      assertEquals(2, pager.page)
      assertEquals(offset, pager.offsetFraction)
    }
  }

  @Test
  fun stateCollectorDeactivatesTheViewOrResumesAndStopsPlayback() {
    val source = RiveStateSource()
    // Kind 0 ignores the value and deactivates the view with DisplayMode.None. Kind 1 starts a
    // playback job on true, and on null cancels it and clears the job; a second null with no job
    // does not throw.
    StateCollector(source, 0).emit("ignored", cont)
    assertFalse(source.isActive)
    assertEquals(DisplayMode.None, source.mode)

    val playback = StateCollector(source, 1)
    playback.emit(true, cont)
    val job = source.playback.session!!.job!!
    assertTrue(job.isActive)
    playback.emit(null, cont)
    assertTrue(job.isCancelled)
    assertNull(source.playback.session!!.job)
    playback.emit(null, cont)
  }
}
