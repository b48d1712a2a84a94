package com.quatetix.mscope.common.media.annotation;

/**
 * A measuring tape annotation: a line between two points whose length is measured.
 */
public class Tape extends LineShapeBase {

	@Override
	public int getShapeType() {
		return AnnotationConstants.SHAPE_TAPE;
	}

	@Override
	public AnnotationShape copy() {
		final Tape copy = new Tape();
		copyPointsTo(copy);
		return copy;
	}
}
