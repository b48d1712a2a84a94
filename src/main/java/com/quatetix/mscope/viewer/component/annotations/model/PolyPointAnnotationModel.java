/*
 * Models an annotation made of a list of points held in its shape. Adding, removing and moving
 * points each calls updateGeometry and fires ANNOTATION_CHANGED. Subclasses override that hook to
 * derive measurements. An anchor point, kept outside the shape, can also be set and cleared.
 */
package com.quatetix.mscope.viewer.component.annotations.model;

import viewer.display.AnnotationLayer;
import viewer.display.ImageLayout;

import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.media.annotation.PolyPointShape;

import java.awt.geom.Point2D;

public class PolyPointAnnotationModel extends AnnotationModel {
    /**
     * The anchor is not part of the shape; it is kept only on this model and reported through
     * change events.
     */
    private Point2D.Double anchorPoint;

    public PolyPointAnnotationModel(final AnnotationLayer layer, final ImageLayout format) {
        super(layer, format);
    }

    public Point2D.Double addPoint(final RelativeLocation newPoint) {
        final PolyPointShape shape = (PolyPointShape) annotation.getShape();
        // The location is copied into a new Point2D, and that same object is returned to the
        // caller.
        final Point2D.Double point = new Point2D.Double(newPoint.getX(), newPoint.getY());
        shape.addPoint(point);
        updateGeometry();
        fireEvent("ANNOTATION_CHANGED");
        return point;
    }

    public void removePoint(final Point2D.Double point) {
        final PolyPointShape shape = (PolyPointShape) annotation.getShape();
        // Geometry is recomputed and the event fired only when the shape reports a removal, so
        // removing an absent point does nothing.
        if (shape.removePoint(point)) {
            updateGeometry();
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    public void removeLastPoint() {
        final PolyPointShape shape = (PolyPointShape) annotation.getShape();
        // Removing from an empty shape is reported as false by the shape, so no event follows.
        if (shape.removeLastPoint()) {
            updateGeometry();
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    /**
     * This hook runs after each point change; ConnectedPolyPointAnnotationModel overrides it to
     * compute perimeter and area.
     */
    protected void updateGeometry() {
        // nothing to do by default
    }

    public Iterable<Point2D.Double> getPoints() {
       return ((PolyPointShape) annotation.getShape()).getPoints();
    }

    public int getPointCount() {
        return ((PolyPointShape) annotation.getShape()).getPointCount();
    }

    public void movePoint(final RelativeLocation mousePosition, final Point2D.Double currentPoint) {
        // The given point object itself is moved, and refreshCache then lets the shape recompute
        // data derived from its points.
        currentPoint.setLocation(mousePosition.getX(), mousePosition.getY());
        ((PolyPointShape) annotation.getShape()).refreshCache();
        updateGeometry();
        fireEvent("ANNOTATION_CHANGED");
    }

    public Point2D.Double getAnchorPoint() {
        return anchorPoint;
    }

    public void setAnchorPoint(final Point2D.Double anchor) {
        anchorPoint = anchor;
        fireEvent("ANNOTATION_CHANGED");
    }

    public void clearAnchorPoint() {
        anchorPoint = null;
        fireEvent("ANNOTATION_CHANGED");
    }
}
