package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.annotation.AnnotationShape;
import com.quatetix.mscope.common.media.annotation.Arrow;

import java.text.NumberFormat;

/**
 * Responsible for drawing simple arrows with both ends constrained by an x &amp; y coordinate.
 */
public class ArrowLineRenderer extends ArrowBaseRenderer {
    public ArrowLineRenderer(final NumberFormat areaFormat, final NumberFormat perimeterFormat) {
        super(areaFormat, perimeterFormat);
    }

    @Override
    protected MediaOrigin getAnchorPoint(final AnnotationShape shape, final ImageSize size) {
        // The first point is the anchor, so the arrow head is drawn there and the shaft runs
        // toward the second point.
        final Arrow annotationShape = (Arrow) shape;
        return new MediaOrigin(annotationShape.getFirstPoint(), size);
    }

    @Override
    protected double getRotationAngle(final AnnotationShape shape, final ImageSize size) {
        final Arrow annotationShape = (Arrow) shape;
        final MediaOrigin anchor = new MediaOrigin(annotationShape.getFirstPoint(), size);
        final MediaOrigin tip = new MediaOrigin(annotationShape.getSecondPoint(), size);
        final double arrowLength = distance(anchor, tip);
        // Screen y grows downward. A tip below the anchor gives a negative sin and a positive,
        // clockwise angle. Anchor (0,0) and tip (0,10) give +PI/2. Coincident points make the
        // length 0 and the angle NaN.
        final double sin = (anchor.getY() - tip.getY()) / arrowLength;
        final double angle = Math.acos((tip.getX() - anchor.getX()) / arrowLength);
        return sin < 0 ? angle : -angle;
    }

    @Override
    protected double getArrowLength(final AnnotationShape shape, final ImageSize size) {
        final Arrow ellipseShape = (Arrow) shape;
        final MediaOrigin c1 = new MediaOrigin(ellipseShape.getFirstPoint(), size);
        final MediaOrigin c2 = new MediaOrigin(ellipseShape.getSecondPoint(), size);
        // A distance is never negative, so before rotation the shaft always extends to the right.
        return distance(c1, c2);
    }

    /**
     * Calculates the distance between the supplied coordinates and returns the value<br>
     * <code>sqrt((y2-y1)<sup>2</sup> + (x2-x1)<sup>2</sup>)</code>
     *
     * @param c1 a coordinate
     * @param c2 another coordinate
     * @return the distance between the coordinates
     */
    private double distance(final MediaOrigin c1, final MediaOrigin c2) {
        return Math.sqrt(Math.pow(c2.getX() - c1.getX(), 2) + Math.pow(c2.getY() - c1.getY(), 2));
    }
}
