/*
 * Runs a fling through the animator. Afterwards, if the slider rests within 0.001 of a page but
 * not exactly on it, the slider snaps to the nearest page, launching the settle animation when it
 * is enabled.
 */
package unnamed

import kotlin.math.abs

public class SliderFlingCollector(
    val animation: FlingAnimator,
    val sliderState: TickSource
) : FlingHandler {

    public override suspend fun performFling(scope: FlingScope, initialVelocity: Float): Float {
        val animatedValue = (animation.animate(scope, initialVelocity, ScopeBoundCallback(this, 14, scope)) as Number).toFloat()
        val state = sliderState
        // For example, an offset of 0.0005 snaps to the nearest page, while an offset of 0.3 or
        // 0.0 is left as it is.
        if (state.currentOffset() == 0.0f || !(abs(state.currentOffset()) < 0.001)) {
            state.currentOffset()
        } else {
            val nearestPage = (state.layoutHolder.layout as SliderLayout).nearestIndex()
            if (state.animateSettle.isEnabled()) {
                CoroutineRunner.launch((state.hostLazy.value as SliderHost).coroutineScope, null, null, SettleLambda(state, null, 2), 3)
            }
            state.settleTo(0.0f, nearestPage, false)
        }
        return animatedValue
    }
}
