package com.quatetix.mscope.common.media.annotation;

import com.quatetix.mscope.common.media.Bounds;

/**
 * Helpers for measuring groups of annotations.
 */
public final class AnnotationMeasurementUtil {

	private AnnotationMeasurementUtil() {
	}

	/**
	 * The smallest bounds that hold both bounds.
	 */
	public static Bounds union(final Bounds a, final Bounds b) {
		final Bounds p = a.normalized();
		final Bounds q = b.normalized();
		final double left = Math.min(p.getLeft(), q.getLeft());
		final double top = Math.min(p.getTop(), q.getTop());
		final double right = Math.max(p.getRight(), q.getRight());
		final double bottom = Math.max(p.getBottom(), q.getBottom());
		return new Bounds(left, top, right - left, bottom - top);
	}
}
