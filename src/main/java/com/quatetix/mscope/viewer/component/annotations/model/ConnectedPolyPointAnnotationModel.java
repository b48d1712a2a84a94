/*
 * Models a poly-point annotation whose shape joins its points into segments. updatePoint changes
 * one segment so it runs through a new point, then recomputes perimeter and area. A pending
 * segment can be stored for other code to read, and each of these changes fires
 * ANNOTATION_CHANGED.
 */
package com.quatetix.mscope.viewer.component.annotations.model;

import viewer.display.AnnotationLayer;
import viewer.display.AnnotationMeasure;
import viewer.display.ImageLayout;
import viewer.display.Pair;

import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.media.annotation.ConnectedPolyPointShape;

import java.awt.geom.Point2D;

public class ConnectedPolyPointAnnotationModel extends PolyPointAnnotationModel {

    /**
     * This is null when no segment is pending. It is set and cleared only through the methods
     * below, and each of them fires a change event.
     */
    private Pair<Point2D.Double, Point2D.Double> pendingSegment;

    public ConnectedPolyPointAnnotationModel(final AnnotationLayer layer, final ImageLayout format) {
        super(layer, format);
    }

    public Point2D.Double updatePoint(final Point2D.Double startPoint, final Point2D.Double endPoint, final RelativeLocation updatedPoint) {
        final ConnectedPolyPointShape shape = (ConnectedPolyPointShape) annotation.getShape();
        final Point2D.Double center = new Point2D.Double(updatedPoint.getX(), updatedPoint.getY());
        // The segment is found by its start and end points, and the new point is handed to the
        // shape together with them.
        shape.setSegment(startPoint, endPoint, center);
        updateGeometry();
        fireEvent("ANNOTATION_CHANGED");
        // The new point object is returned so the caller can refer to it later.
        return center;
    }

    public Pair<Point2D.Double, Point2D.Double> getPendingSegment() {
        return pendingSegment;
    }

    public void setPendingSegment(final Point2D.Double startPoint, final Point2D.Double endPoint) {
        pendingSegment = new Pair<>(startPoint, endPoint);
        fireEvent("ANNOTATION_CHANGED");
    }

    public void clearPendingSegment() {
        pendingSegment = null;
        fireEvent("ANNOTATION_CHANGED");
    }

    @Override
    protected void updateGeometry() {
        // Perimeter is the first value of the measure result, using the model's calibration, and
        // area is measured separately. The base class calls this after each point change.
        annotation.setPerimeter(AnnotationMeasure.measure(annotation, calibration).first);
        annotation.setArea(AnnotationMeasure.area(annotation, calibration));
    }
}
