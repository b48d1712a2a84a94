package com.quatetix.mscope.viewer.component.annotations;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.AnnotationShape;

import java.util.Map;

/**
 * Hit tests on annotation shapes: whether a point hits an annotation, and which resize handle of a shape a point
 * grabs. Points within a few pixels of a line or handle count as hits.
 */
public final class AnnotationFilter {

    /** How far (in image pixels) from a line or handle a point still hits it. */
    static final int TOLERANCE = 5;

    private AnnotationFilter() {
    }

    /**
     * @param location the point, relative to the image
     * @param annotation the annotation
     * @param imageSize the size of the image in which the point and the shape are measured
     * @return whether the point hits the shape of the annotation
     */
    public static boolean contains(RelativeLocation location, Annotation annotation, ImageSize imageSize) {
        MediaOrigin point = new MediaOrigin(location, imageSize);
        int lineWidth = Math.max(annotation.getLineWidth(), 1) + 2 * TOLERANCE;
        return annotation.getShape().contains(imageSize, point, lineWidth);
    }

    /**
     * @param shape the shape
     * @param point the point, in pixels of the image
     * @param imageSize the size of the image
     * @return the handle of the shape nearest to the point within {@link #TOLERANCE}, or
     * {@link AnnotationShape.Direction#NONE}
     */
    public static AnnotationShape.Direction findDirection(AnnotationShape shape, MediaOrigin point, ImageSize imageSize) {
        AnnotationShape.Direction nearest = AnnotationShape.Direction.NONE;
        long best = (long) TOLERANCE * TOLERANCE;
        for (Map.Entry<AnnotationShape.Direction, MediaOrigin> handle : shape.getHandles(imageSize).entrySet()) {
            long dx = handle.getValue().getX() - point.getX();
            long dy = handle.getValue().getY() - point.getY();
            long distance = dx * dx + dy * dy;
            if (distance <= best) {
                best = distance;
                nearest = handle.getKey();
            }
        }
        return nearest;
    }
}
