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
public class FixArrowShape extends FixedLineShapeBase {

	@Override
	public int getShapeType() {
		return AnnotationConstants.SHAPE_FIX_ARROW;
	}

	/**
	 * Drags the head (X1Y1) with the tail staying in place, or else the tail to the location.
	 */
	public void resize(final RelativeLocation location, final Direction handle, final ImageSize imageSize) {
		final Point2D.Double p = toPixels(location.getX(), location.getY(), imageSize);
		final Point2D.Double head;
		final Point2D.Double tail;
		if (handle == Direction.X1Y1) {
			tail = endPixels(imageSize);
			head = p;
			setTargetLocation(location);
		} else {
			head = targetPixels(imageSize);
			tail = p;
		}
		setLength((int) Math.round(head.distance(tail)));
		setDirection(Math.atan2(tail.y - head.y, tail.x - head.x));
	}

	@Override
	public boolean contains(final ImageSize imageSize, final MediaOrigin point, final int lineWidth) {
		return segmentDistance(pixel(point), targetPixels(imageSize), endPixels(imageSize)) <= tolerance(lineWidth);
	}

	@Override
	public Map<Direction, MediaOrigin> getHandles(final ImageSize imageSize) {
		final Map<Direction, MediaOrigin> handles = new EnumMap<Direction, MediaOrigin>(Direction.class);
		final Point2D.Double head = targetPixels(imageSize);
		final Point2D.Double tail = endPixels(imageSize);
		handles.put(Direction.X1Y1, origin(head.x, head.y));
		handles.put(Direction.X2Y2, origin(tail.x, tail.y));
		return handles;
	}

	@Override
	protected Bounds getBoundingArea(final ImageSize imageSize) {
		return pixelBounds(imageSize, targetPixels(imageSize), endPixels(imageSize));
	}

	@Override
	public AnnotationShape copy() {
		final FixArrowShape copy = new FixArrowShape();
		copyLineTo(copy);
		return copy;
	}
}
