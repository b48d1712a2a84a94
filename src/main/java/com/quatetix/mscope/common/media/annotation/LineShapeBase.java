package com.quatetix.mscope.common.media.annotation;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;

import java.awt.geom.Point2D;
import java.util.EnumMap;
import java.util.Map;

/**
 * A line between two relative points (tape, arrow): its handles are its two ends.
 */
abstract class LineShapeBase extends AbstractDualPointShape {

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
}
