package com.quatetix.mscope.viewer.component.tracemask;

import com.quatetix.mscope.common.media.RelativeLocation;

import java.awt.geom.Path2D;

/**
 * The outline of a rotated view, in coordinates relative to the image: a polygon through the points added in
 * order (the first point starts it).
 */
class EtsImage extends Path2D.Double {

    private static final long serialVersionUID = 1L;

    private boolean started;

    /**
     * Adds a corner of the outline.
     */
    void addPoint(RelativeLocation point) {
        if (started) {
            lineTo(point.getX(), point.getY());
        } else {
            moveTo(point.getX(), point.getY());
            started = true;
        }
    }
}
