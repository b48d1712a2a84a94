/*
 * Describes an annotation drawn from one target location with an integer length and a direction.
 * Subclasses hold the three values, while coordinate access, the reference location and equality
 * are built on the abstract accessors. The x and y setters rebuild the whole target location, so a
 * target location must already be set before either is called.
 */
package com.quatetix.mscope.common.media.annotation;

import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.util.ObjectUtils;

public abstract class AbstractFixedLineShape extends AbstractAnnotationShape {

	public abstract int getLength();

	public abstract void setLength(int length);

	public abstract double getDirection();

	public abstract void setDirection(double direction);

	public abstract RelativeLocation getTargetLocation();

	public abstract void setTargetLocation(RelativeLocation targetLocation);

	public double getX() {
		return getTargetLocation().getX();
	}

	public double getY() {
		return getTargetLocation().getY();
	}

	public void setX(double x) {
		setTargetLocation(new RelativeLocation(x, getTargetLocation().getY()));
	}

	public void setY(double y) {
		setTargetLocation(new RelativeLocation(getTargetLocation().getX(), y));
	}

	@Override
	public RelativeLocation getReferenceLocation() {
		return getTargetLocation();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof AbstractFixedLineShape == false) {
			return false;
		}
		if (o == this) { // optimization
			return true;
		}
		final AbstractFixedLineShape shape = (AbstractFixedLineShape) o;
		if (!ObjectUtils.equalsSafe(getTargetLocation(), shape.getTargetLocation())) {
			return false;
		}
		if (getLength() != shape.getLength()) {
			return false;
		}
		if (getDirection() != shape.getDirection()) {
			return false;
		}
		// Only after target, length and direction all match does the base class compare its own
		// state.
		return super.equals(o);
	}
}
