package com.quatetix.mscope.common.media.annotation;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Map;

/**
 * A point annotation: a dot of a fixed pixel radius at a relative location.
 */
public class Point extends AbstractAnnotationShape {

	private double x, y;
	private int radius = 4;

	@Override
	public int getShapeType() {
		return AnnotationConstants.SHAPE_POINT;
	}

	public double getX() {
		return x;
	}

	public void setX(final double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(final double y) {
		this.y = y;
	}

	/** The radius of the dot in screen pixels. */
	public int getRadius() {
		return radius;
	}

	public void setRadius(final int radius) {
		this.radius = radius;
	}

	@Override
	public RelativeLocation getReferenceLocation() {
		return new RelativeLocation(x, y);
	}

	@Override
	public boolean contains(final ImageSize imageSize, final MediaOrigin point, final int lineWidth) {
		return pixel(point).distance(toPixels(x, y, imageSize)) <= radius + HIT_TOLERANCE;
	}

	/** A dot is placed, not resized. */
	@Override
	public Map<Direction, MediaOrigin> getHandles(final ImageSize imageSize) {
		return Collections.emptyMap();
	}

	@Override
	protected Bounds getBoundingArea(final ImageSize imageSize) {
		final Point2D.Double p = toPixels(x, y, imageSize);
		return pixelBounds(imageSize, new Point2D.Double(p.x - radius, p.y - radius),
				new Point2D.Double(p.x + radius, p.y + radius));
	}

	@Override
	public void translate(final double dx, final double dy) {
		x += dx;
		y += dy;
	}

	/** A dot exists as soon as it is placed. */
	@Override
	public boolean isDrawn() {
		return true;
	}

	@Override
	public AnnotationShape copy() {
		final Point copy = new Point();
		copy.x = x;
		copy.y = y;
		copy.radius = radius;
		copy.setRotation(getRotation());
		return copy;
	}

	@Override
	public boolean equals(final Object o) {
		if (!super.equals(o)) {
			return false;
		}
		final Point that = (Point) o;
		return Double.compare(x, that.x) == 0 && Double.compare(y, that.y) == 0 && radius == that.radius;
	}
}
