package com.quatetix.mscope.common.media.annotation;

import viewer.display.Pair;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * A shape of points joined in order by segments (polyline, polygon); its {@link #getPointArray() point
 * array} lists the segment ends in drawing order.
 */
public abstract class ConnectedPolyPointShape extends PolyPointShape {

	/**
	 * Splits the segment between the two points at the centre point, which becomes a new vertex. The
	 * segment that closes the shape (last point back to the first) gets it appended at the end.
	 */
	public void setSegment(final Point2D.Double start, final Point2D.Double end, final Point2D.Double center) {
		final List<Point2D.Double> points = getPoints();
		final int i = points.indexOf(start);
		final int j = points.indexOf(end);
		if (i < 0 || j < 0) {
			return;
		}
		if (Math.abs(i - j) == 1) {
			insertPoint(Math.max(i, j), center);
		} else {
			insertPoint(points.size(), center);
		}
	}

	/**
	 * The ends of the first segment that a pixel of an image of the given size hits, for a line of the
	 * given width; null when it hits none.
	 */
	public Pair<Point2D.Double, Point2D.Double> getSegmentAt(final MediaOrigin point, final ImageSize imageSize,
			final int lineWidth) {
		final Point2D.Double[] array = getPointArray();
		final Point2D.Double p = pixel(point);
		final double tolerance = tolerance(lineWidth);
		for (int k = 1; k < array.length; k++) {
			if (segmentDistance(p, toPixels(array[k - 1].x, array[k - 1].y, imageSize),
					toPixels(array[k].x, array[k].y, imageSize)) <= tolerance) {
				return new Pair<Point2D.Double, Point2D.Double>(array[k - 1], array[k]);
			}
		}
		return null;
	}

	@Override
	public void translate(final double dx, final double dy) {
		for (Point2D.Double p : getPoints()) {
			p.setLocation(p.getX() + dx, p.getY() + dy);
		}
		refreshCache();
	}

	/**
	 * Within the tolerance of one of the segments.
	 */
	@Override
	public boolean contains(final ImageSize imageSize, final MediaOrigin point, final int lineWidth) {
		final Point2D.Double[] array = getPointArray();
		if (array.length == 1) {
			return pixel(point).distance(toPixels(array[0].x, array[0].y, imageSize)) <= tolerance(lineWidth);
		}
		return getSegmentAt(point, imageSize, lineWidth) != null;
	}

	@Override
	public boolean isDrawn() {
		return hasAtLeast(2);
	}
}
