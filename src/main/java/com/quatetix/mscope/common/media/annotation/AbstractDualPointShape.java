package com.quatetix.mscope.common.media.annotation;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;

import java.awt.geom.Point2D;
import java.util.EnumMap;
import java.util.Map;

/**
 * A shape spanned by two relative points: the opposite corners of a box whose sides follow the
 * shape's rotation (rectangle, oval), or the two ends of a line (tape, arrow).
 */
public abstract class AbstractDualPointShape extends AbstractAnnotationShape {

	private double x1, y1, x2, y2;

	public double getX1() {
		return x1;
	}

	public void setX1(final double x1) {
		this.x1 = x1;
	}

	public double getY1() {
		return y1;
	}

	public void setY1(final double y1) {
		this.y1 = y1;
	}

	public double getX2() {
		return x2;
	}

	public void setX2(final double x2) {
		this.x2 = x2;
	}

	public double getY2() {
		return y2;
	}

	public void setY2(final double y2) {
		this.y2 = y2;
	}

	public RelativeLocation getFirstPoint() {
		return new RelativeLocation(x1, y1);
	}

	public RelativeLocation getSecondPoint() {
		return new RelativeLocation(x2, y2);
	}

	@Override
	public RelativeLocation getReferenceLocation() {
		return getFirstPoint();
	}

	@Override
	public void translate(final double dx, final double dy) {
		x1 += dx;
		y1 += dy;
		x2 += dx;
		y2 += dy;
	}

	@Override
	public boolean isDrawn() {
		return x1 != x2 || y1 != y2;
	}

	/**
	 * Drags the corner given by the direction to the location; the opposite corner stays. The box keeps
	 * its rotation, so for a rotated shape the two neighbouring corners move along its sides.
	 */
	public void resize(final RelativeLocation location, final Direction corner, final ImageSize imageSize) {
		if (corner == null || corner == Direction.NONE) {
			return;
		}
		final Point2D.Double a = toPixels(x1, y1, imageSize);
		final Point2D.Double b = toPixels(x2, y2, imageSize);
		final Point2D.Double center = new Point2D.Double((a.x + b.x) / 2, (a.y + b.y) / 2);
		final double angle = getRotation();
		// work in the frame of the box, where its sides are axis-aligned
		final Point2D.Double ra = rotate(a, -angle, center);
		final Point2D.Double rb = rotate(b, -angle, center);
		final Point2D.Double p = rotate(toPixels(location.getX(), location.getY(), imageSize), -angle, center);
		switch (corner) {
			case X1Y1:
				ra.x = p.x;
				ra.y = p.y;
				break;
			case X2Y2:
				rb.x = p.x;
				rb.y = p.y;
				break;
			case X1Y2:
				ra.x = p.x;
				rb.y = p.y;
				break;
			case X2Y1:
				rb.x = p.x;
				ra.y = p.y;
				break;
			default:
				break;
		}
		final Point2D.Double na = rotate(ra, angle, center);
		final Point2D.Double nb = rotate(rb, angle, center);
		x1 = na.x / imageSize.getWidth();
		y1 = na.y / imageSize.getHeight();
		x2 = nb.x / imageSize.getWidth();
		y2 = nb.y / imageSize.getHeight();
	}

	/**
	 * The four corners of the (rotated) box in pixels, by the handle that drags each.
	 */
	protected Map<Direction, Point2D.Double> getCorners(final ImageSize imageSize) {
		final Point2D.Double a = toPixels(x1, y1, imageSize);
		final Point2D.Double b = toPixels(x2, y2, imageSize);
		final Point2D.Double center = new Point2D.Double((a.x + b.x) / 2, (a.y + b.y) / 2);
		final double angle = getRotation();
		final Point2D.Double ra = rotate(a, -angle, center);
		final Point2D.Double rb = rotate(b, -angle, center);
		final Map<Direction, Point2D.Double> corners = new EnumMap<Direction, Point2D.Double>(Direction.class);
		corners.put(Direction.X1Y1, a);
		corners.put(Direction.X2Y1, rotate(new Point2D.Double(rb.x, ra.y), angle, center));
		corners.put(Direction.X2Y2, b);
		corners.put(Direction.X1Y2, rotate(new Point2D.Double(ra.x, rb.y), angle, center));
		return corners;
	}

	/**
	 * The handles in pixels; a box offers its four corners.
	 */
	@Override
	public Map<Direction, MediaOrigin> getHandles(final ImageSize imageSize) {
		final Map<Direction, MediaOrigin> handles = new EnumMap<Direction, MediaOrigin>(Direction.class);
		for (Map.Entry<Direction, Point2D.Double> corner : getCorners(imageSize).entrySet()) {
			handles.put(corner.getKey(), origin(corner.getValue().x, corner.getValue().y));
		}
		return handles;
	}

	@Override
	protected Bounds getBoundingArea(final ImageSize imageSize) {
		return pixelBounds(imageSize, getCorners(imageSize).values().toArray(new Point2D.Double[0]));
	}

	/**
	 * The point in the frame of the box: relative to its centre, with the rotation undone (pixels).
	 */
	protected Point2D.Double toBoxFrame(final MediaOrigin point, final ImageSize imageSize) {
		final Point2D.Double a = toPixels(x1, y1, imageSize);
		final Point2D.Double b = toPixels(x2, y2, imageSize);
		final Point2D.Double center = new Point2D.Double((a.x + b.x) / 2, (a.y + b.y) / 2);
		final Point2D.Double p = rotate(pixel(point), -getRotation(), center);
		return new Point2D.Double(p.x - center.x, p.y - center.y);
	}

	/** Half the width and half the height of the box, in pixels. */
	protected Point2D.Double halfSize(final ImageSize imageSize) {
		final Point2D.Double a = toPixels(x1, y1, imageSize);
		final Point2D.Double b = toPixels(x2, y2, imageSize);
		final Point2D.Double center = new Point2D.Double((a.x + b.x) / 2, (a.y + b.y) / 2);
		final Point2D.Double ra = rotate(a, -getRotation(), center);
		final Point2D.Double rb = rotate(b, -getRotation(), center);
		return new Point2D.Double(Math.abs(rb.x - ra.x) / 2, Math.abs(rb.y - ra.y) / 2);
	}

	protected void copyPointsTo(final AbstractDualPointShape shape) {
		shape.x1 = x1;
		shape.y1 = y1;
		shape.x2 = x2;
		shape.y2 = y2;
		shape.setRotation(getRotation());
	}

	@Override
	public boolean equals(final Object o) {
		if (!super.equals(o)) {
			return false;
		}
		final AbstractDualPointShape that = (AbstractDualPointShape) o;
		return Double.compare(x1, that.x1) == 0 && Double.compare(y1, that.y1) == 0
				&& Double.compare(x2, that.x2) == 0 && Double.compare(y2, that.y2) == 0;
	}
}
