// Stand-in for Expo UI's Compose-side values: the host view's context and props, a range
// slider's state and value range, and a measured size.
package unnamed

class HostContext

class HostProperties

class SliderState {
  @JvmField var start: Float? = 0f
  @JvmField var end: Float? = 0f

  fun setStart(value: Float) {
    start = value
  }

  fun setEnd(value: Float) {
    end = value
  }
}

/** Compose's State of a slider. */
class SliderStateHolder(val value: SliderState)

class Range(val start: Float, val end: Float)

/** Compose's IntSize: width in the high 32 bits, height in the low ones. */
class PackedSize(@JvmField val packed: Long)
