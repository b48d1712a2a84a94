/*
 * Models a single-point annotation: placing it shows it, copies the location's x and y into the
 * point shape and fires a change event.
 */
package com.quatetix.mscope.viewer.component.annotations.model;

import viewer.display.AnnotationLayer;
import viewer.display.ImageLayout;
import viewer.display.ImageDisplayContext;

import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.media.annotation.Point;

public class PointAnnotationModel extends AnnotationModel {

    public PointAnnotationModel(final AnnotationLayer layer, final ImageLayout format) {
        super(layer, format);
    }

    @Override
    public void placeAt(final RelativeLocation center, final ImageDisplayContext displayContext) {
        setVisible(true, displayContext);
        // The shape must be a Point, or this cast throws ClassCastException.
        final Point shape = (Point) annotation.getShape();
        shape.setX(center.getX());
        shape.setY(center.getY());
        fireEvent("ANNOTATION_CHANGED");
    }
}
