// Stand-in for Compose's vector images: a named image of paths, built from path commands.
package unnamed

class ImageVector(val name: String, val width: Float, val height: Float, val paths: List<Pair<List<String>, SolidColorFill>>)

class SolidColorFill(@JvmField val color: Long)

object VectorDefaults {
  /** DefaultFillType: the non-zero fill type. */
  @JvmField val DefaultFillType = 0
}

/** Records path commands: moveTo, lineTo and close. */
class PathBuilder(capacity: Int, unused: Byte) {
  @JvmField val nodes = ArrayList<String>(capacity)

  fun moveTo(x: Float, y: Float) = nodes.add("M$x,$y")

  fun lineTo(x: Float, y: Float) = nodes.add("L$x,$y")

  fun close() = nodes.add("Z")
}

class ImageVectorBuilder(
    private val name: String, private val width: Float, private val height: Float, viewportWidth: Float,
    viewportHeight: Float, tint: Long, blendMode: Int, autoMirror: Boolean, defaults: Int,
) {
  private val paths = ArrayList<Pair<List<String>, SolidColorFill>>()

  fun build() = ImageVector(name, width, height, paths.toList())

  companion object {
    /** Adds a path filled with [fill]. */
    @JvmStatic
    fun addPath(builder: ImageVectorBuilder, pathData: List<String>, fillType: Int, fill: SolidColorFill, defaults: Int) {
      builder.paths.add(pathData to fill)
    }
  }
}
