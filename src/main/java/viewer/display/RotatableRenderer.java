package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.annotation.AnnotationShape;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.text.NumberFormat;

/**
 * A superclass for drawing shapes which may be highlighted, filled and outlined and
 * which all also allow for rotation.
 * <p/>
 * This implementation is closely associated with the <code>AnnotationModel</code> class.
 */
abstract class RotatableRenderer extends ShapeRenderer {
    public RotatableRenderer(final NumberFormat areaFormat, final NumberFormat perimeterFormat) {
        super(areaFormat, perimeterFormat);
    }

    @Override
    protected Area toTransformedArea(final Shape shape, final AnnotationShape annotationShape, final ImageSize size) {
        // The rotation is applied after the base area is built. It must use the same angle and
        // pivot as prepareGraphics, or the fill and outline will not line up.
        final Area area = super.toTransformedArea(shape, annotationShape, size);
        final MediaOrigin anchor = getAnchorPoint(annotationShape, size);
        area.transform(AffineTransform.getRotateInstance(annotationShape.getRotation(), anchor.getX(), anchor.getY()));
        return area;
    }

    /**
     * Creates a copy of the graphics context, rotated about the anchor point of the shape.
     *
     * @param graphics2D the graphics context to prepare
     * @param annotationShape the annotation shape
     * @param size the pixel size
     * @return a rotated copy of the graphics context
     */
    @Override
    protected Graphics2D prepareGraphics(final Graphics2D graphics2D, final AnnotationShape annotationShape, final ImageSize size) {
        final Graphics2D rotatedGraphics2D = super.prepareGraphics(graphics2D, annotationShape, size);
        final MediaOrigin anchor = getAnchorPoint(annotationShape, size);
        // This must match toTransformedArea: the outline is rotated here and the fill there.
        rotatedGraphics2D.rotate(annotationShape.getRotation(), anchor.getX(), anchor.getY());
        return rotatedGraphics2D;
    }

    /**
     * Gets the position where the rotation of this ellipse <b>should</b> be centered.
     *
     * @param annotationShape the annotation shape in use
     * @param size the pixel size to use for conversions
     * @return an anchor point in component coordinates
     */
    protected abstract MediaOrigin getAnchorPoint(final AnnotationShape annotationShape, final ImageSize size);
}
