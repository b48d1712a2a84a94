package com.quatetix.mscope.common.media.annotation;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.RelativeLocation;

import java.awt.geom.Point2D;

/**
 * A shape of a fixed on-screen size: a relative target location, and a length in pixels and a direction
 * (radians) from it.
 */
abstract class FixedLineShapeBase extends AbstractFixedLineShape {

	private RelativeLocation targetLocation = RelativeLocation.ORIGIN;
	private int length;
	private double direction;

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

	/** The target location in pixels. */
	protected Point2D.Double targetPixels(final ImageSize imageSize) {
		return toPixels(targetLocation.getX(), targetLocation.getY(), imageSize);
	}

	/** The point {@link #getLength() length} pixels from the target in the {@link #getDirection() direction}. */
	protected Point2D.Double endPixels(final ImageSize imageSize) {
		final Point2D.Double target = targetPixels(imageSize);
		return new Point2D.Double(target.x + length * Math.cos(direction), target.y + length * Math.sin(direction));
	}

	@Override
	public void translate(final double dx, final double dy) {
		targetLocation = new RelativeLocation(targetLocation.getX() + dx, targetLocation.getY() + dy);
	}

	@Override
	public boolean isDrawn() {
		return length > 0;
	}

	protected void copyLineTo(final FixedLineShapeBase shape) {
		shape.targetLocation = targetLocation;
		shape.length = length;
		shape.direction = direction;
		shape.setRotation(getRotation());
	}
}
