package com.quatetix.mscope.common.media.annotation;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;

import java.awt.geom.Point2D;
import java.util.EnumMap;
import java.util.Map;

/**
 * An arrow annotation from its head (the first point) to its tail (the second point).
 */
public class Arrow extends AbstractDualPointShape {

	@Override
	public int getShapeType() {
		return AnnotationConstants.SHAPE_ARROW;
	}

	/**
	 * A line has only its two ends.
	 */
	@Override
	protected Map<Direction, Point2D.Double> getCorners(final ImageSize imageSize) {
		final Map<Direction, Point2D.Double> ends = new EnumMap<Direction, Point2D.Double>(Direction.class);
		ends.put(Direction.X1Y1, toPixels(getX1(), getY1(), imageSize));
		ends.put(Direction.X2Y2, toPixels(getX2(), getY2(), imageSize));
		return ends;
	}

	/**
	 * Within the tolerance of the line.
	 */
	@Override
	public boolean contains(final ImageSize imageSize, final MediaOrigin point, final int lineWidth) {
		return segmentDistance(pixel(point), toPixels(getX1(), getY1(), imageSize),
				toPixels(getX2(), getY2(), imageSize)) <= tolerance(lineWidth);
	}

	@Override
	public AnnotationShape copy() {
		final Arrow copy = new Arrow();
		copyPointsTo(copy);
		return copy;
	}
}
