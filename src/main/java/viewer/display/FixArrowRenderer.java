/*
 * Supplies the three geometry hooks of ArrowBaseRenderer from a FixArrowShape, which stores its
 * target, direction and length directly. ArrowBaseRenderer builds the arrow polygon with its tip
 * at the origin, translates it to the anchor and rotates it, so this class computes no coordinates
 * of its own.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.annotation.AnnotationShape;
import com.quatetix.mscope.common.media.annotation.FixArrowShape;

import java.text.NumberFormat;

/**
 * Responsible for drawing arrows given by a target location, a direction and a length.
 */
public class FixArrowRenderer extends ArrowBaseRenderer {
    public FixArrowRenderer(final NumberFormat areaFormat, final NumberFormat perimeterFormat) {
        super(areaFormat, perimeterFormat);
    }

    @Override
    protected MediaOrigin getAnchorPoint(final AnnotationShape shape, final ImageSize size) {
        return new MediaOrigin(((FixArrowShape) shape).getTargetLocation(), size);
    }

    @Override
    protected double getRotationAngle(final AnnotationShape shape, final ImageSize size) {
        // The stored direction is passed straight to the rotation, in radians.
        return ((FixArrowShape) shape).getDirection();
    }

    @Override
    protected double getArrowLength(final AnnotationShape shape, final ImageSize size) {
        // Returned as stored and not scaled by size; a negative value points the shaft the other
        // way.
        return ((FixArrowShape) shape).getLength();
    }
}
