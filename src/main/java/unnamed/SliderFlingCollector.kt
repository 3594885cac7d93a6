package unnamed

import kotlin.math.abs

public class SliderFlingCollector(
    val animation: FlingAnimator,
    val sliderState: TickSource
) : FlingHandler {

    public override suspend fun collectFloat(s: FlingScope, f: Float): Float {
        val animatedValue = (animation.animate(s, f, ScopeBoundCallback(this, 14, s)) as Number).toFloat()
        val b = sliderState
        // Settling runs only for a nonzero offset under 0.001 in size. For example, 0.0005
        // settles, while 0.0 and 0.01 are left unchanged.
        if (b.currentOffset() == 0.0f || !(abs(b.currentOffset()) < 0.001)) {
            b.currentOffset()
        } else {
            val nearestPage = (b.layoutHolder.layout as SliderLayout).nearestIndex()
            if (b.animateSettle.isEnabled()) {
                CoroutineRunner.launch((b.hostLazy.value as SliderHost).coroutineScope, null, null, SettleLambda(b, null, 2), 3)
            }
            b.settleTo(0.0f, nearestPage, false)
        }
        return animatedValue
    }
}
