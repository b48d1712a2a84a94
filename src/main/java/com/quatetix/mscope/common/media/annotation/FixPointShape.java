package com.quatetix.mscope.common.media.annotation;

import viewer.display.AffineMapping;
import viewer.display.Pair;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;

import java.awt.geom.Point2D;
import java.util.EnumMap;
import java.util.Map;

/**
 * A marker of a fixed on-screen size around a relative centre: the ellipse whose bounding corner (the
 * bounds point) lies {@link #getLength() length} pixels from the centre in the {@link #getDirection()
 * direction}; with the usual direction of 45 degrees it is a circle.
 */
public class FixPointShape extends FixedLineShapeBase {

	public FixPointShape() {
		setDirection(Math.PI / 4);
	}

	@Override
	public int getShapeType() {
		return AnnotationConstants.SHAPE_FIX_POINT;
	}

	public RelativeLocation getCenter() {
		return getTargetLocation();
	}

	/**
	 * The corner of the marker's bounding box, in pixels.
	 */
	public MediaOrigin getBoundsPoint(final ImageSize imageSize) {
		final Point2D.Double corner = endPixels(imageSize);
		return origin(corner.x, corner.y);
	}

	/**
	 * Grows or shrinks the marker so that its bounds point lies as far from the centre as the location.
	 */
	public void resize(final RelativeLocation location, final ImageSize imageSize) {
		final Point2D.Double center = targetPixels(imageSize);
		setLength((int) Math.round(center.distance(toPixels(location.getX(), location.getY(), imageSize))));
	}

	private Point2D.Double radii() {
		return new Point2D.Double(Math.abs(getLength() * Math.cos(getDirection())),
				Math.abs(getLength() * Math.sin(getDirection())));
	}

	@Override
	public boolean contains(final ImageSize imageSize, final MediaOrigin point, final int lineWidth) {
		final Point2D.Double center = targetPixels(imageSize);
		final Point2D.Double radii = radii();
		final double tolerance = tolerance(lineWidth);
		final double rx = radii.x + tolerance;
		final double ry = radii.y + tolerance;
		final double dx = point.getX() - center.x;
		final double dy = point.getY() - center.y;
		return (dx * dx) / (rx * rx) + (dy * dy) / (ry * ry) <= 1d;
	}

	@Override
	public Map<Direction, MediaOrigin> getHandles(final ImageSize imageSize) {
		final Map<Direction, MediaOrigin> handles = new EnumMap<Direction, MediaOrigin>(Direction.class);
		handles.put(Direction.X2Y2, getBoundsPoint(imageSize));
		return handles;
	}

	@Override
	protected Bounds getBoundingArea(final ImageSize imageSize) {
		final Point2D.Double center = targetPixels(imageSize);
		final Point2D.Double radii = radii();
		return pixelBounds(imageSize, new Point2D.Double(center.x - radii.x, center.y - radii.y),
				new Point2D.Double(center.x + radii.x, center.y + radii.y));
	}

	@Override
	public AnnotationShape copy() {
		final FixPointShape copy = new FixPointShape();
		copyLineTo(copy);
		return copy;
	}

	/**
	 * The mappings between the frame of the shape and the image: the first undoes the shape's rotation about
	 * its centre, the second applies it (pixels).
	 */
	public Pair<AffineMapping, AffineMapping> getTransforms(final ImageSize imageSize) {
		final MediaOrigin anchor = new MediaOrigin(getCenter(), imageSize);
		return new Pair<AffineMapping, AffineMapping>(
				AffineMapping.create(0, 0, -getRotation(), anchor.getX(), anchor.getY()),
				AffineMapping.create(0, 0, getRotation(), anchor.getX(), anchor.getY()));
	}
}
