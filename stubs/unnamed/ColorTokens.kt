// Stand-in for Compose's Color: a packed colour value.
package unnamed

class ColorTokens(@JvmField val value: Long) {
  companion object {
    @JvmField val UNSPECIFIED = 16L

    /** Color.Black. */
    @JvmField val Black = android.graphics.Color.BLACK.toLong() shl 32
  }
}
