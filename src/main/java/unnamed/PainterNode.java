/*
 * A Compose draw modifier node that draws an ImagePainter, placed by a ContentAlignment, through a
 * graphics layer obtained from the node's owner. The layer-backed drawer is built lazily on the
 * first draw and reused after that. Invalidation releases the layer and clears the drawer so the
 * next draw rebuilds it.
 */
package unnamed;

import androidx.compose.ui.Modifier$Node;
import androidx.compose.ui.node.DrawModifierNode;

public final class PainterNode extends Modifier$Node implements DrawModifierNode, InvalidatableNode {
    public ImagePainter painter;
    public ContentAlignment alignment;
    /**
     * This is null until the first draw and again after each invalidation. While it is set, it
     * owns one graphics layer from the owner's graphics context.
     */
    public PainterLayerDrawer cachedDrawer;

    @Override
    public final void draw(ContentScope scope) {
        PainterLayerDrawer drawer = this.cachedDrawer;
        // The owner is only required while a drawer is being built, so a node that is never drawn
        // never asks for a layer.
        if (drawer == null) {
            GraphicsLayerRef layer = NodeOwners.requireOwner(this).getGraphicsContext().createLayer();
            ImagePainter painter = this.painter;
            ContentAlignment alignment = this.alignment;
            layer.getClass();
            drawer = new PainterLayerDrawer(painter, alignment, layer, 1);
            this.cachedDrawer = drawer;
        }
        // The layer is drawn at the full size of the current draw scope.
        LayerDrawing.drawLayer(drawer, scope, scope.size());
        scope.shutdown();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other != null && this.getClass() == other.getClass()) {
            PainterNode node = (PainterNode) other;
            if (!ObjectUtils.areEqual(this.painter, node.painter)) {
                return false;
            }
            if (!ObjectUtils.areEqual(this.alignment, node.alignment)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash is alignment hash plus 31 times painter hash. Both fields must be non-null
        // here.
        return this.alignment.hashCode() + this.painter.hashCode() * 0x1F;
    }

    @Override
    public final void onInvalidated() {
        // Dropping the cache makes the next draw rebuild the drawer with the current painter and
        // alignment. The dropped drawer's layer goes back to the graphics context.
        PainterLayerDrawer drawer = this.cachedDrawer;
        if (drawer != null) {
            NodeOwners.requireOwner(this).getGraphicsContext().releaseGraphicsLayer(drawer.layer);
        }
        this.cachedDrawer = null;
        DrawInvalidation.invalidate(this);
    }
}
