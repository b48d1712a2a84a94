package com.quatetix.mscope.common.media.annotation;

/**
 * An arrow annotation from its head (the first point) to its tail (the second point).
 */
public class Arrow extends LineShapeBase {

	@Override
	public int getShapeType() {
		return AnnotationConstants.SHAPE_ARROW;
	}

	@Override
	public AnnotationShape copy() {
		final Arrow copy = new Arrow();
		copyPointsTo(copy);
		return copy;
	}
}
