package com.quatetix.mscope.common.media.annotation;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * A closed polygon: from three points on, its point array ends with the first point again, so that the
 * last segment closes it.
 */
public class Polygon extends ConnectedPolyPointShape {

	@Override
	public int getShapeType() {
		return AnnotationConstants.SHAPE_POLYGON;
	}

	@Override
	protected Point2D.Double[] computePointArray() {
		final List<Point2D.Double> points = getPoints();
		final int n = points.size();
		final Point2D.Double[] array = points.toArray(new Point2D.Double[n >= 3 ? n + 1 : n]);
		if (n >= 3) {
			array[n] = points.get(0);
		}
		return array;
	}

	/**
	 * Inside the polygon or within the tolerance of its outline.
	 */
	@Override
	public boolean contains(final ImageSize imageSize, final MediaOrigin point, final int lineWidth) {
		if (super.contains(imageSize, point, lineWidth)) {
			return true;
		}
		final Point2D.Double[] array = getPointArray();
		if (array.length < 4) {
			return false;
		}
		final Path2D.Double path = new Path2D.Double();
		path.moveTo(array[0].x * imageSize.getWidth(), array[0].y * imageSize.getHeight());
		for (int k = 1; k < array.length; k++) {
			path.lineTo(array[k].x * imageSize.getWidth(), array[k].y * imageSize.getHeight());
		}
		path.closePath();
		return path.contains(point.getX(), point.getY());
	}

	@Override
	public boolean isDrawn() {
		return hasAtLeast(3);
	}

	@Override
	public AnnotationShape copy() {
		final Polygon copy = new Polygon();
		copyPointsTo(copy);
		copy.setRotation(getRotation());
		return copy;
	}
}
