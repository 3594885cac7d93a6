// Stand-in for Compose UI's shadow drawing (Modifier.dropShadow): the shape and shadow a node
// draws, the layer made for it by the node's owner, and draw invalidation.
package unnamed

/** The shape that casts the shadow. */
data class ImagePainter(val cornerRadius: Float)

/** The shadow: its blur radius and colour. */
data class ContentAlignment(val radius: Float, val color: Long)

/** A graphics layer the owner's graphics context made. */
class GraphicsLayerRef

/** Draws [alignment]'s shadow of [painter] into [layer]; kind 1 is a drop shadow. */
class PainterLayerDrawer(
    @JvmField val painter: ImagePainter,
    @JvmField val alignment: ContentAlignment,
    @JvmField val layer: GraphicsLayerRef,
    @JvmField val kind: Int,
)

object LayerDrawing {
  /** Draws the drawer's layer onto the scope's canvas at [size]. */
  @JvmStatic
  fun drawLayer(drawer: PainterLayerDrawer, scope: ContentScope, size: Long) {
    scope.layer.lock.draw(drawer.layer, size)
  }
}

interface InvalidatableNode {
  fun onInvalidated()
}

/** The Compose owner (the host view) of every node here. */
object NodeOwner {
  /** Nodes whose drawing was invalidated, to redraw on the next frame. */
  @JvmField val invalidated = LinkedHashSet<Any>()

  fun getGraphicsContext() = this

  fun createLayer() = GraphicsLayerRef()

  /** The stand-in's layers hold nothing to free. */
  fun releaseGraphicsLayer(layer: GraphicsLayerRef) {}
}

object NodeOwners {
  @JvmStatic fun requireOwner(node: Any) = NodeOwner
}

object DrawInvalidation {
  @JvmStatic
  fun invalidate(node: Any) {
    NodeOwner.invalidated.add(node)
  }
}
