/*
 * Builds the on-screen outline of a rectangle annotation for the rotatable renderer. The two
 * stored corner points are converted to MediaOrigin for the current image size and passed through
 * the affine display mapping that the rectangle supplies. A four-corner polygon is then formed
 * from the results. The anchor point comes straight from the shape.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.AnnotationShape;
import com.quatetix.mscope.common.media.annotation.Rectangle;

import java.awt.Polygon;
import java.awt.Shape;
import java.text.NumberFormat;

public class RectangleShapePainter extends RotatableRenderer {
    public RectangleShapePainter(NumberFormat areaFormat, NumberFormat displayFormat) {
        super(areaFormat, displayFormat);
    }

    @Override
    protected Shape createShape(Annotation annotation,
            SlideContext2 slideContext) {
        Rectangle annotationRectangle = (Rectangle) annotation.getShape();
        ImageSize size = slideContext.getImage().getSize();
        MediaOrigin pointA = new MediaOrigin(annotationRectangle.getFirstPoint(),
                size);
        MediaOrigin pointB = new MediaOrigin(annotationRectangle.getSecondPoint(),
                size);
        // The first element of the mapping pair returned for this image size is cast to
        // AffineMapping.
        AffineMapping mapping = (AffineMapping
                ) annotationRectangle.getDisplayMapping(size).first;
        ViewPoint displayPointA = mapping.transform(
                new ViewPoint(pointA.getX(), pointA.getY()));
        ViewPoint displayPointB = mapping.transform(
                new ViewPoint(pointB.getX(), pointB.getY()));
        // Only the two mapped corners are transformed; the other two combine their rounded x and y
        // values. Example: A=(10,20) and B=(50,80) give (10,20), (10,80), (50,80), (50,20), a loop
        // around the box with sides parallel to the axes.
        Polygon box = new Polygon();
        box.addPoint((int) Math.round(displayPointA.getX()),
                (int) Math.round(displayPointA.getY()));
        box.addPoint((int) Math.round(displayPointA.getX()),
                (int) Math.round(displayPointB.getY()));
        box.addPoint((int) Math.round(displayPointB.getX()),
                (int) Math.round(displayPointB.getY()));
        box.addPoint((int) Math.round(displayPointB.getX()),
                (int) Math.round(displayPointA.getY()));
        return box;
    }

    @Override
    protected MediaOrigin getAnchorPoint(AnnotationShape annotationShape,
            ImageSize slideSize) {
        // The anchor is asked of the shape itself, with the slide size.
        return annotationShape.getAnchor(slideSize);
    }
}
