package com.quatetix.mscope.common.media.annotation;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;

import java.awt.geom.Point2D;

/**
 * The shape of a counting annotation: loose points, each marking one counted object.
 */
public class CountingShape extends PolyPointShape {

	@Override
	public int getShapeType() {
		return AnnotationConstants.SHAPE_COUNTING;
	}

	@Override
	protected Point2D.Double[] computePointArray() {
		return getPoints().toArray(new Point2D.Double[0]);
	}

	/**
	 * Within the tolerance of one of the points, drawn as dots of the line width's radius.
	 */
	@Override
	public boolean contains(final ImageSize imageSize, final MediaOrigin point, final int lineWidth) {
		final Point2D.Double p = pixel(point);
		final double reach = Math.max(lineWidth, 1) + HIT_TOLERANCE;
		for (Point2D.Double each : getPoints()) {
			if (p.distance(toPixels(each.x, each.y, imageSize)) <= reach) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void translate(final double dx, final double dy) {
		for (Point2D.Double p : getPoints()) {
			p.setLocation(p.getX() + dx, p.getY() + dy);
		}
		refreshCache();
	}

	@Override
	public boolean isDrawn() {
		return hasAtLeast(1);
	}

	@Override
	public AnnotationShape copy() {
		final CountingShape copy = new CountingShape();
		copyPointsTo(copy);
		copy.setRotation(getRotation());
		return copy;
	}
}
