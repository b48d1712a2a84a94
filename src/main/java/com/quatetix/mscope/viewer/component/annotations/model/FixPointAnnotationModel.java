/*
 * Models a fixed point annotation. Placing it shows it and sets a zero-length line at the point
 * with a direction of π/4. Resizing passes the new location and image size to the fix-point shape
 * and fires a change event.
 */
package com.quatetix.mscope.viewer.component.annotations.model;

import viewer.display.AnnotationLayer;
import viewer.display.ImageLayout;
import viewer.display.ImageDisplayContext;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.media.annotation.AbstractFixedLineShape;
import com.quatetix.mscope.common.media.annotation.AnnotationShape;
import com.quatetix.mscope.common.media.annotation.FixPointShape;

public class FixPointAnnotationModel extends AnnotationModel {
    public FixPointAnnotationModel(final AnnotationLayer layer, final ImageLayout format) {
        super(layer, format);
    }

    @Override
    public void placeAt(final RelativeLocation center, final ImageDisplayContext displayContext) {
        setVisible(true, displayContext);
        final AbstractFixedLineShape shape = (AbstractFixedLineShape) annotation.getShape();

        shape.setTargetLocation(center);
        shape.setLength(0);
        // The shape starts with zero length at a 45-degree angle (π/4 radians).
        shape.setDirection(Math.PI / 4);
        fireEvent("ANNOTATION_CHANGED");
    }

    @Override
    public void resizeShape(final RelativeLocation newValue, final AnnotationShape.Direction direction, final ImageSize imageSize) {
        ((FixPointShape) annotation.getShape()).resize(newValue, imageSize);
        // The direction argument is not used: the fix-point shape resizes from the new location
        // and image size only.
        fireEvent("ANNOTATION_CHANGED");
    }

    @Override
    public void setEndPoint(final RelativeLocation endPoint, final ImageSize imageSize) {
        // Setting the end point reuses resizeShape; the X2Y2 handle is passed but not read.
        resizeShape(endPoint, AnnotationShape.Direction.X2Y2, imageSize);
    }
}
