package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.AnnotationShape;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.text.NumberFormat;

/**
 * Responsible for drawing simple arrows.
 */
abstract class ArrowBaseRenderer extends AnnotationRenderer {
    protected ArrowBaseRenderer(final NumberFormat areaFormat, final NumberFormat perimeterFormat) {
        super(areaFormat, perimeterFormat);
    }

    /**
     * Drawing order is arrow, then handles when selected, then label, so the label ends up on top.
     */
    @Override
    public void draw(final AnnotationModel model, final Graphics graphics, final SlideContext2 viewContext, final boolean isSelected, final boolean isPending) {
        final ImageSize size = viewContext.getImage().getSize();
        final Annotation annotation = model.getAnnotation();
        drawArrowShape(annotation, size, graphics);
        // display vertices outside selection transform, if selected
        if (isSelected) {
            drawVertices(model, viewContext, graphics);
        }
        drawLabel(annotation, viewContext, graphics);
    }

    /**
     * Draws the arrow shape for the specified annotation.
     *
     * @param annotation   the annotation to be rendered
     * @param size         the dimensions of the image
     * @param graphics     the graphics context to apply to this rendering operation
     */
    protected void drawArrowShape(final Annotation annotation, final ImageSize size, final Graphics graphics) {
        // The translate and rotate below act on a copy, so they never reach the caller's graphics.
        final Graphics2D g2d = (Graphics2D) graphics.create();
        final Shape shape = createArrowShape(annotation, size);
        // adjust for rotation and translation
        final MediaOrigin anchor = getAnchorPoint(annotation.getShape(), size);
        // Translating before rotating makes the rotation pivot on the anchor, which is where the
        // arrow tip sits.
        g2d.translate(anchor.getX(), anchor.getY());
        g2d.rotate(getRotationAngle(annotation.getShape(), size));
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setPaint(new Color(annotation.getLineColor()));
        g2d.draw(shape);
        // The polygon is both stroked and filled, so its edge and interior are painted solid in
        // the line colour.
        g2d.fill(shape);
        g2d.dispose();
    }

    /**
     * Creates an arrow-shaped polygon suitable for rendering on an open graphics system.  It is the caller's
     * responsibility to rotate this shape as needed.
     */
    protected Shape createArrowShape(final Annotation annotation, final ImageSize size) {
        // we create a horizontal arrow with its tip at the origin and then rotate it to align it;
        //   the control points are the same regardless of rotation
        int xArrowLength = (int) Math.round(getArrowLength(annotation.getShape(), size));
        // The shaft half-width is the line width capped at a quarter of the length. The head
        // half-width LW2 is never below 3. Example: width 6 and length 20 give LW1 5 and LW2 5.
        final int LW1 = Math.min(annotation.getLineWidth(), Math.abs(xArrowLength) / 4);
        final int LW2 = Math.max(LW1, 3);
        // The tip is at the origin. The barbs reach 2*LW2 above and below at x = 4*LW2, and the
        // shaft runs from there to the length. With LW1 2 and LW2 3, the head spans x 0..12 with
        // half-height 6.
        final int[] y = new int[]{ 0,
                -2 * LW2, -LW1, -LW1,
                LW1, LW1,
                2 * LW2,
                0 };
        final int[] x = new int[]{ 0,
                4 * LW2, 4 * LW2, xArrowLength,
                xArrowLength, 4 * LW2, 4 * LW2,
                0 };
        return new Polygon(x, y, x.length);
    }

    /**
     * Gets the position where the rotation of this arrow is centered; the arrow head is drawn at this point.
     *
     * @param annotationShape the annotation shape in use
     * @param size            the pixel size to use for conversions
     * @return an anchor point in component coordinates
     */
    protected abstract MediaOrigin getAnchorPoint(final AnnotationShape annotationShape, final ImageSize size);

    /**
     * Gets the arrow length, which may be positive (extending to the right) or negative
     * (extending to the left).
     *
     * @param annotationShape the shape of interest
     * @param size            the dimensions
     * @return an arrow length in units relative to the specified pixel ratios
     */
    protected abstract double getArrowLength(final AnnotationShape annotationShape, final ImageSize size);

    /**
     * Gets the rotation that has been applied to the display arrow shape.
     *
     * @param annotationShape the annotation's shape
     * @param size            the slide dimensions
     * @return a rotation angle, in radians
     */
    protected abstract double getRotationAngle(final AnnotationShape annotationShape, final ImageSize size);
}
