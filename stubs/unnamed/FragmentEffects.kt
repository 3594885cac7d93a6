// Stand-in for androidx.fragment's special-effects bookkeeping.
package unnamed

class AnimationEffect(@JvmField val controller: Any?)

class AnimationInfo(@JvmField val effect: AnimationEffect)

/** Tracks the running effects of an operation; it is finished when the last one completes. */
class EffectController {
  @JvmField val running = HashSet<AnimationInfo>()
  @JvmField var finished = false

  fun complete(info: AnimationInfo) {
    running.remove(info)
    finished = running.isEmpty()
  }
}
