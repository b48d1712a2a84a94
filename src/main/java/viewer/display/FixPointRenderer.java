/*
 * Draws a FixPointShape as a solid ellipse in the line color, centred on the shape's centre. The
 * radii come from a bounds point mapped through the shape's first transform. RotatableRenderer
 * then rotates both the outline and any fill or highlight area about that same centre, and
 * ShapeRenderer draws the fill, outline, handles and label in turn.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.AnnotationShape;
import com.quatetix.mscope.common.media.annotation.FixPointShape;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.text.NumberFormat;

/**
 * Responsible for coordinating the operations of rendering Ellipse
 * annotations which are drawn as oval shapes.
 */
public class FixPointRenderer extends RotatableRenderer {

    public FixPointRenderer(final NumberFormat areaFormat, final NumberFormat perimeterFormat) {
        super(areaFormat, perimeterFormat);
    }

    @Override
    protected Shape createShape(final Annotation annotation, final SlideContext2 viewContext) {
        final FixPointShape pointShape = (FixPointShape) annotation.getShape();
        final ImageSize size = viewContext.getImage().getSize();
        final MediaOrigin center = new MediaOrigin(pointShape.getCenter(), size);
        final MediaOrigin bounds = pointShape.getBoundsPoint(size);
        // Only the bounds point goes through the first transform; the centre is used as converted
        // by MediaOrigin.
        final MediaOrigin transformedBounds = ((AffineMapping) pointShape.getTransforms(size).first).apply(bounds.getX(), bounds.getY());
        // Radii are absolute offsets, so the bounds point may lie on any side: centre (100,50) and
        // mapped bounds (130,30) give radii 30 and 20, and a 60 by 40 ellipse whose top left is
        // (70,30).
        final int radiusX = Math.abs(transformedBounds.getX() - center.getX());
        final int radiusY = Math.abs(transformedBounds.getY() - center.getY());
        final int x = center.getX() - radiusX;
        final int y = center.getY() - radiusY;
        // the shape assumes no pre-existing rotation
        return new Ellipse2D.Double(x, y, radiusX * 2, radiusY * 2);
    }

    @Override
    protected MediaOrigin getAnchorPoint(final AnnotationShape annotationShape, final ImageSize size) {
        // This is the pivot RotatableRenderer uses for the rotation, so the ellipse turns about
        // its own centre.
        return new MediaOrigin(((FixPointShape) annotationShape).getCenter(), size);
    }

    @Override
    protected void drawStroke(final Graphics2D g2d, final Shape shape) {
        // The stroke and the paint set in drawOutline both apply, so the point is a disc in the
        // line color and not just a ring.
        g2d.draw(shape);
        g2d.fill(shape);
    }
}
