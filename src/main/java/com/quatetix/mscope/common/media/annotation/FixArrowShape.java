package com.quatetix.mscope.common.media.annotation;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;

import java.awt.geom.Point2D;
import java.util.EnumMap;
import java.util.Map;

/**
 * An arrow of a fixed on-screen size: its head sits on a relative target location, its tail lies
 * {@link #getLength() length} pixels away in the {@link #getDirection() direction} (radians).
 */
public class FixArrowShape extends AbstractFixedLineShape {

	private RelativeLocation targetLocation = RelativeLocation.ORIGIN;
	private int length;
	private double direction;

	@Override
	public int getShapeType() {
		return AnnotationConstants.SHAPE_FIX_ARROW;
	}

	@Override
	public int getLength() {
		return length;
	}

	@Override
	public void setLength(final int length) {
		this.length = length;
	}

	@Override
	public double getDirection() {
		return direction;
	}

	@Override
	public void setDirection(final double direction) {
		this.direction = direction;
	}

	@Override
	public RelativeLocation getTargetLocation() {
		return targetLocation;
	}

	@Override
	public void setTargetLocation(final RelativeLocation targetLocation) {
		this.targetLocation = targetLocation;
	}

	private Point2D.Double head(final ImageSize imageSize) {
		return toPixels(targetLocation.getX(), targetLocation.getY(), imageSize);
	}

	private Point2D.Double tail(final ImageSize imageSize) {
		final Point2D.Double head = head(imageSize);
		return new Point2D.Double(head.x + length * Math.cos(direction), head.y + length * Math.sin(direction));
	}

	/**
	 * Drags the head (X1Y1) with the tail staying in place, or else the tail to the location.
	 */
	public void resize(final RelativeLocation location, final Direction handle, final ImageSize imageSize) {
		final Point2D.Double p = toPixels(location.getX(), location.getY(), imageSize);
		final Point2D.Double head;
		final Point2D.Double tail;
		if (handle == Direction.X1Y1) {
			tail = tail(imageSize);
			head = p;
			targetLocation = location;
		} else {
			head = head(imageSize);
			tail = p;
		}
		length = (int) Math.round(head.distance(tail));
		direction = Math.atan2(tail.y - head.y, tail.x - head.x);
	}

	@Override
	public boolean contains(final ImageSize imageSize, final MediaOrigin point, final int lineWidth) {
		return segmentDistance(pixel(point), head(imageSize), tail(imageSize)) <= tolerance(lineWidth);
	}

	@Override
	public Map<Direction, MediaOrigin> getHandles(final ImageSize imageSize) {
		final Map<Direction, MediaOrigin> handles = new EnumMap<Direction, MediaOrigin>(Direction.class);
		final Point2D.Double head = head(imageSize);
		final Point2D.Double tail = tail(imageSize);
		handles.put(Direction.X1Y1, origin(head.x, head.y));
		handles.put(Direction.X2Y2, origin(tail.x, tail.y));
		return handles;
	}

	@Override
	protected Bounds getBoundingArea(final ImageSize imageSize) {
		return pixelBounds(imageSize, head(imageSize), tail(imageSize));
	}

	@Override
	public void translate(final double dx, final double dy) {
		targetLocation = new RelativeLocation(targetLocation.getX() + dx, targetLocation.getY() + dy);
	}

	@Override
	public boolean isDrawn() {
		return length > 0;
	}

	@Override
	public AnnotationShape copy() {
		final FixArrowShape copy = new FixArrowShape();
		copy.targetLocation = targetLocation;
		copy.length = length;
		copy.direction = direction;
		copy.setRotation(getRotation());
		return copy;
	}
}
