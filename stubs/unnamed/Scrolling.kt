// Stand-in for Compose's scrolling: packed offsets, the orientation and the scroll target.
package unnamed

enum class Orientation { Vertical, Horizontal }

class ScrollConfig(@JvmField val orientation: Orientation)

class ScrollDelta(@JvmField val reversed: Boolean, @JvmField val value: Long)

/** Adds up the offsets dispatched to it. */
class ScrollTarget {
  @JvmField var x = 0f
  @JvmField var y = 0f

  fun dispatch(source: Int, offset: Long) {
    x += Offsets.x(offset)
    y += Offsets.y(offset)
  }
}

/** Compose's Offset packed in a long: x's float bits high, y's low. */
object Offsets {
  @JvmStatic fun pack(x: Float, y: Float): Long = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL)

  @JvmStatic fun x(packed: Long) = Float.fromBits((packed ushr 32).toInt())

  @JvmStatic fun y(packed: Long) = Float.fromBits(packed.toInt())

  /** Mask 1 keeps x and puts [other] in y; mask 2 keeps y and puts it in x. */
  @JvmStatic fun withAxis(packed: Long, mask: Int, other: Float): Long = if (mask == 1) pack(x(packed), other) else pack(other, y(packed))

  @JvmStatic fun times(packed: Long, factor: Float): Long = pack(x(packed) * factor, y(packed) * factor)
}
