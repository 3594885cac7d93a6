// Stand-in for Compose's drawing and placement: the draw context with its canvas and transform,
// the Compose host's content draw scope, colour parsing, paths, images and placing children.
package unnamed

class ShapePath

class RenderShape

class RenderPaint

object ColorParser {
  /** The colour of a "#rrggbb"-style string, or null when it does not parse. */
  @JvmStatic
  fun parse(text: String?): ColorTokens? =
      try {
        text?.let { ColorTokens(android.graphics.Color.parseColor(it).toLong() shl 32) }
      } catch (e: IllegalArgumentException) {
        null
      }
}

/** One draw call: what was drawn, with which colour or filter, under which scale. */
data class Drawn(val what: Any?, val paint: Any?, val scaleX: Float, val scaleY: Float)

/** The canvas: keeps the draw calls and a stack of saved transforms. */
class LayerCanvas {
  @JvmField val drawn = ArrayList<Drawn>()
  @JvmField var scaleX = 1f
  @JvmField var scaleY = 1f
  private val saved = ArrayDeque<FloatArray>()

  /** Canvas save. */
  fun lock() = saved.addLast(floatArrayOf(scaleX, scaleY))

  fun restore() {
    val s = saved.removeLast()
    scaleX = s[0]
    scaleY = s[1]
  }

  fun draw(what: Any?, paint: Any?) = drawn.add(Drawn(what, paint, scaleX, scaleY))
}

class LayerTransform(private val canvas: LayerCanvas) {
  /** Scales about [pivot]. */
  fun apply(scaleX: Float, scaleY: Float, pivot: Long) {
    canvas.scaleX *= scaleX
    canvas.scaleY *= scaleY
  }
}

/** The draw context: size, canvas and transform. */
class RenderLayer(@JvmField var size: Long) {
  val lock = LayerCanvas()
  @JvmField val transform = LayerTransform(lock)

  fun saveState() = size
}

object LayerUtils {
  @JvmStatic
  fun restoreState(layer: RenderLayer, size: Long) {
    layer.lock.restore()
    layer.size = size
  }
}

/** The Compose host's content draw scope: drawing the content records it on the canvas. */
class ContentScope(size: Long) : Shutdownable {
  override val layer = RenderLayer(size)
  override val position = Offsets.pack((size ushr 32).toFloat() / 2, (size and 0xFFFFFFFFL).toFloat() / 2)

  override fun shutdown() {
    layer.lock.draw("content", null)
  }

  fun size() = layer.size
}

class PlaceableItem

class ItemSpec(@JvmField val layer: Any?)

/** Compose's placement scope: keeps where each child went. */
class Placer {
  @JvmField val placed = ArrayList<List<Any?>>()

  companion object {
    @JvmStatic
    fun placeWithLayer(placer: Placer, item: PlaceableItem, x: Int, y: Int, layer: Any?, mask: Int) {
      placer.placed.add(listOf(item, x, y, layer))
    }
  }
}
