/*
 * Draws a Point annotation as a filled dot of fixed pixel radius at its relative location, then
 * its label and, if guides are shown, its handles. The location is scaled by the image size, but
 * the radius is not, so the dot keeps the same screen size at any zoom.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.AnnotationShape;
import com.quatetix.mscope.common.media.annotation.Point;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

import java.awt.Color;
import java.awt.Graphics;
import java.text.NumberFormat;

/**
 * Responsible for rendering simple point annotations on an open canvas.
 *
 * NOTE; this is not a ShapeRenderer as the point is drawn with the radius of the shape, which is not scaled.
 */
public class PointRenderer extends AnnotationRenderer {
    public PointRenderer(final NumberFormat areaFormat, final NumberFormat perimeterFormat) {
        super(areaFormat, perimeterFormat);
    }

    @Override
    public void draw(final AnnotationModel model, final Graphics graphics, final SlideContext2 viewContext, final boolean showGuides, final boolean isPending) {
        final Annotation annotation = model.getAnnotation();
        final AnnotationShape shape = annotation.getShape();
        // Any shape other than a Point is rejected with an IllegalArgumentException.
        if (shape instanceof Point) {
            final Point pointShape = (Point) shape;
            final MediaOrigin location = getAnchorPoint(shape, viewContext.getImage().getSize());
            final int radius = pointShape.getRadius();
            // The odd diameter centres the dot on the pixel: radius 3 gives width 7, spanning x-3
            // to x+3; radius 0 gives a single pixel.
            final int diameter = radius * 2 + 1;
            // The color is set on the caller's graphics context itself, not on a copy.
            graphics.setColor(new Color(annotation.getLineColor()));
            graphics.fillOval(location.getX() - radius, location.getY() - radius, diameter, diameter);
            drawLabel(annotation, viewContext, graphics);
            // Handles are drawn after the label, so they paint on top of it.
            if (showGuides) {
                drawVertices(model, viewContext, graphics);
            }
        } else {
            throw new IllegalArgumentException("Invalid Annotation type");
        }
    }

    protected MediaOrigin getAnchorPoint(final AnnotationShape shape, final ImageSize size) {
        // The point's x and y are relative to the image and become component pixels through
        // MediaOrigin with the image size.
        final Point pointShape = (Point) shape;
        return new MediaOrigin(new RelativeLocation(pointShape.getX(), pointShape.getY()), size);
    }
}
