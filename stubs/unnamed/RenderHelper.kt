// Stand-in for Compose's DrawScope: a draw target with a centre and a draw context, and the
// draw calls made on it.
package unnamed

interface RenderHelper {
  /** The centre, as a packed offset. */
  val position: Long
  val layer: RenderLayer

  companion object {
    @JvmStatic
    fun drawPath(scope: RenderHelper, path: ShapePath, color: Long, alpha: Float, style: Any?, mask: Int) = scope.layer.lock.draw(path, color)

    /** drawImage with a colour filter. */
    @JvmStatic
    fun render(scope: RenderHelper, image: RenderShape, topLeft: Long, alpha: Float, filter: RenderPaint?, blend: Int, mask: Int) = scope.layer.lock.draw(image, filter)
  }
}
