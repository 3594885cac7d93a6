// Stand-in for Compose's vector images: a named image of paths, built from path commands.
package unnamed

class ImageVector(val name: String, val width: Float, val height: Float, val paths: List<Pair<List<String>, SolidColorFill>>)

class SolidColorFill(@JvmField val color: Long)

object VectorDefaults {
  /** The non-zero fill type. */
  @JvmField val a = 0
}

/** Records path commands: moveTo, lineTo and close. */
class PathBuilder(capacity: Int, unused: Byte) {
  @JvmField val b = ArrayList<String>(capacity)

  fun m(x: Float, y: Float) = b.add("M$x,$y")

  fun k(x: Float, y: Float) = b.add("L$x,$y")

  fun e() = b.add("Z")
}

class ImageVectorBuilder(
    private val name: String, private val width: Float, private val height: Float, viewportWidth: Float,
    viewportHeight: Float, tint: Long, blendMode: Int, autoMirror: Boolean, defaults: Int,
) {
  private val paths = ArrayList<Pair<List<String>, SolidColorFill>>()

  fun b() = ImageVector(name, width, height, paths.toList())

  companion object {
    /** Adds a path filled with [fill]. */
    @JvmStatic
    fun a(builder: ImageVectorBuilder, pathData: List<String>, fillType: Int, fill: SolidColorFill, defaults: Int) {
      builder.paths.add(pathData to fill)
    }
  }
}
