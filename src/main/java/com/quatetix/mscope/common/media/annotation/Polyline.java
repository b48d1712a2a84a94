package com.quatetix.mscope.common.media.annotation;

import java.awt.geom.Point2D;

/**
 * An open line through its points, whose length is measured.
 */
public class Polyline extends ConnectedPolyPointShape {

	@Override
	public int getShapeType() {
		return AnnotationConstants.SHAPE_POLYLINE;
	}

	@Override
	protected Point2D.Double[] computePointArray() {
		return getPoints().toArray(new Point2D.Double[0]);
	}

	@Override
	public AnnotationShape copy() {
		final Polyline copy = new Polyline();
		copyPointsTo(copy);
		copy.setRotation(getRotation());
		return copy;
	}
}
