package com.quatetix.mscope.common.media.annotation;

import viewer.display.AffineMapping;
import viewer.display.Pair;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;

import java.awt.geom.Point2D;

/**
 * An ellipse annotation inscribed in the box between two corners, turned by the shape's rotation.
 */
public class Oval extends AbstractDualPointShape {

	@Override
	public int getShapeType() {
		return AnnotationConstants.SHAPE_OVAL;
	}

	/**
	 * Inside the ellipse grown by the tolerance on each radius.
	 */
	@Override
	public boolean contains(final ImageSize imageSize, final MediaOrigin point, final int lineWidth) {
		final Point2D.Double p = toBoxFrame(point, imageSize);
		final Point2D.Double half = halfSize(imageSize);
		final double tolerance = tolerance(lineWidth);
		final double rx = half.x + tolerance;
		final double ry = half.y + tolerance;
		return (p.x * p.x) / (rx * rx) + (p.y * p.y) / (ry * ry) <= 1d;
	}

	@Override
	public AnnotationShape copy() {
		final Oval copy = new Oval();
		copyPointsTo(copy);
		return copy;
	}

	/**
	 * The mappings between the frame of the shape and the image: the first undoes the shape's rotation about
	 * its anchor, the second applies it (pixels).
	 */
	public Pair<AffineMapping, AffineMapping> getTransforms(final ImageSize imageSize) {
		final MediaOrigin anchor = getAnchor(imageSize);
		return new Pair<AffineMapping, AffineMapping>(
				AffineMapping.create(0, 0, -getRotation(), anchor.getX(), anchor.getY()),
				AffineMapping.create(0, 0, getRotation(), anchor.getX(), anchor.getY()));
	}
}
