package com.quatetix.mscope.common.media.annotation;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Map;

/**
 * Base of the annotation shapes: the rotation, the bounds-derived points (centre, anchor, label point)
 * and the pixel geometry the hit tests share.
 */
public abstract class AbstractAnnotationShape implements AnnotationShape {

	/** Pixels beyond a shape's outline that still count as hitting it. */
	protected static final int HIT_TOLERANCE = 5;

	private double rotation;

	@Override
	public double getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(final double rotation) {
		this.rotation = rotation;
	}

	@Override
	public Bounds getBounds(final ImageSize imageSize) {
		return getBoundingArea(imageSize);
	}

	/**
	 * The relative bounds of the shape drawn on an image of the given size.
	 */
	protected abstract Bounds getBoundingArea(ImageSize imageSize);

	@Override
	public abstract Map<Direction, MediaOrigin> getHandles(ImageSize imageSize);

	@Override
	public abstract RelativeLocation getReferenceLocation();

	@Override
	public MediaOrigin getCenterPoint(final ImageSize imageSize) {
		return new MediaOrigin(getBounds(imageSize).getCenter(), imageSize);
	}

	@Override
	public MediaOrigin getAnchor(final ImageSize imageSize) {
		return getCenterPoint(imageSize);
	}

	@Override
	public MediaOrigin getTextPoint(final TextPosition position, final ImageSize imageSize) {
		final Bounds b = getBounds(imageSize);
		final double left = b.getLeft() * imageSize.getWidth();
		final double right = b.getRight() * imageSize.getWidth();
		final double top = b.getTop() * imageSize.getHeight();
		final double bottom = b.getBottom() * imageSize.getHeight();
		final double centerX = (left + right) / 2;
		final double centerY = (top + bottom) / 2;
		switch (position) {
			case TOP:
				return origin(centerX, top);
			case BOTTOM:
				return origin(centerX, bottom);
			case LEFT:
				return origin(left, centerY);
			case RIGHT:
				return origin(right, centerY);
			default:
				return origin(centerX, centerY);
		}
	}

	/**
	 * How far from its outline, in pixels, a shape drawn with the given line width is still hit.
	 */
	protected static double tolerance(final int lineWidth) {
		return HIT_TOLERANCE + Math.max(lineWidth, 1) / 2.0;
	}

	/** The pixel position of a relative point on an image of the given size. */
	protected static Point2D.Double toPixels(final double x, final double y, final ImageSize imageSize) {
		return new Point2D.Double(x * imageSize.getWidth(), y * imageSize.getHeight());
	}

	/** The point rotated by the angle (radians, clockwise on screen) about the centre. */
	protected static Point2D.Double rotate(final Point2D.Double p, final double angle, final Point2D.Double center) {
		if (angle == 0d) {
			return new Point2D.Double(p.x, p.y);
		}
		final double cos = Math.cos(angle);
		final double sin = Math.sin(angle);
		final double dx = p.x - center.x;
		final double dy = p.y - center.y;
		return new Point2D.Double(center.x + dx * cos - dy * sin, center.y + dx * sin + dy * cos);
	}

	/** The distance of a point from a segment, all in pixels. */
	protected static double segmentDistance(final Point2D.Double p, final Point2D.Double a, final Point2D.Double b) {
		return Line2D.ptSegDist(a.x, a.y, b.x, b.y, p.x, p.y);
	}

	/** The relative bounds of the pixel points on an image of the given size. */
	protected static Bounds pixelBounds(final ImageSize imageSize, final Point2D.Double... points) {
		double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
		for (Point2D.Double p : points) {
			minX = Math.min(minX, p.x);
			minY = Math.min(minY, p.y);
			maxX = Math.max(maxX, p.x);
			maxY = Math.max(maxY, p.y);
		}
		final double w = imageSize.getWidth();
		final double h = imageSize.getHeight();
		return new Bounds(minX / w, minY / h, (maxX - minX) / w, (maxY - minY) / h);
	}

	protected static MediaOrigin origin(final double x, final double y) {
		return new MediaOrigin((int) Math.round(x), (int) Math.round(y));
	}

	protected static Point2D.Double pixel(final MediaOrigin origin) {
		return new Point2D.Double(origin.getX(), origin.getY());
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		return Double.compare(rotation, ((AbstractAnnotationShape) o).rotation) == 0;
	}

	@Override
	public int hashCode() {
		final RelativeLocation reference = getReferenceLocation();
		return reference != null ? reference.hashCode() : 0;
	}
}
