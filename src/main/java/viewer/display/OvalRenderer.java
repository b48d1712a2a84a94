/*
 * Draws an Oval annotation as an ellipse fitted to the box between its two stored corner points.
 * Both corners are converted to component coordinates and passed through the shape's first
 * transform. RotatableRenderer then rotates the result about the shape's centre point, and
 * ShapeRenderer's default stroke draws only the outline.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.AnnotationShape;
import com.quatetix.mscope.common.media.annotation.Oval;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.text.NumberFormat;

/**
 * Responsible for coordinating the operations of rendering Ellipse
 * annotations which are drawn as oval shapes.
 */
public class OvalRenderer extends RotatableRenderer {
    public OvalRenderer(final NumberFormat areaFormat, final NumberFormat perimeterFormat) {
        super(areaFormat, perimeterFormat);
    }

    @Override
    protected Shape createShape(final Annotation annotation, final SlideContext2 viewContext) {
        final Oval ellipseShape = (Oval) annotation.getShape();
        final ImageSize size = viewContext.getImage().getSize();
        final MediaOrigin c1 = new MediaOrigin(ellipseShape.getFirstPoint(), size);
        final MediaOrigin c2 = new MediaOrigin(ellipseShape.getSecondPoint(), size);
        final AffineMapping transform = (AffineMapping) ellipseShape.getTransforms(size).first;
        // Both corners go through the same transform, so the box keeps its proportions before the
        // rotation is added.
        final ViewPoint w1 = transform.transform(new ViewPoint(c1.getX(), c1.getY()));
        final ViewPoint w2 = transform.transform(new ViewPoint(c2.getX(), c2.getY()));
        // the shape assumes no pre-existing rotation
        return new Ellipse2D.Double(Math.min(w1.getX(), w2.getX()), Math.min(w1.getY(), w2.getY()),
                Math.abs(w2.getX() - w1.getX()), Math.abs(w2.getY() - w1.getY()));
    }

    @Override
    protected MediaOrigin getAnchorPoint(final AnnotationShape annotationShape, final ImageSize size) {
        // The centre point is the pivot for the rotation applied to both the outline and the fill
        // area.
        return annotationShape.getCenterPoint(size);
    }
}
