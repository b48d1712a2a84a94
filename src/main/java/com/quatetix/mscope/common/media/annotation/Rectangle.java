package com.quatetix.mscope.common.media.annotation;

import viewer.display.AffineMapping;
import viewer.display.Pair;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;

import java.awt.geom.Point2D;

/**
 * A rectangle annotation: a box between two corners, turned by the shape's rotation.
 */
public class Rectangle extends AbstractDualPointShape {

	@Override
	public int getShapeType() {
		return AnnotationConstants.SHAPE_RECTANGLE;
	}

	/**
	 * Inside the box or within the tolerance of its outline.
	 */
	@Override
	public boolean contains(final ImageSize imageSize, final MediaOrigin point, final int lineWidth) {
		final Point2D.Double p = toBoxFrame(point, imageSize);
		final Point2D.Double half = halfSize(imageSize);
		final double tolerance = tolerance(lineWidth);
		return Math.abs(p.x) <= half.x + tolerance && Math.abs(p.y) <= half.y + tolerance;
	}

	@Override
	public AnnotationShape copy() {
		final Rectangle copy = new Rectangle();
		copyPointsTo(copy);
		return copy;
	}

	/**
	 * The mappings between the frame of the shape and the image: the first undoes the shape's rotation about
	 * its anchor, the second applies it (pixels).
	 */
	public Pair<AffineMapping, AffineMapping> getDisplayMapping(final ImageSize imageSize) {
		final MediaOrigin anchor = getAnchor(imageSize);
		return new Pair<AffineMapping, AffineMapping>(
				AffineMapping.create(0, 0, -getRotation(), anchor.getX(), anchor.getY()),
				AffineMapping.create(0, 0, getRotation(), anchor.getX(), anchor.getY()));
	}
}
