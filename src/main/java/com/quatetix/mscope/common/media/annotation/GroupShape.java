package com.quatetix.mscope.common.media.annotation;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;

import java.util.Collections;
import java.util.Map;

/**
 * The shape of a group header: the annotations that follow it in the list, up to the next group, belong
 * to the group. It has no geometry of its own: it covers no area and is never hit.
 */
public class GroupShape extends AbstractAnnotationShape {

	@Override
	public int getShapeType() {
		return AnnotationConstants.SHAPE_GROUP;
	}

	@Override
	public boolean contains(final ImageSize imageSize, final MediaOrigin point, final int lineWidth) {
		return false;
	}

	@Override
	public Map<Direction, MediaOrigin> getHandles(final ImageSize imageSize) {
		return Collections.emptyMap();
	}

	@Override
	protected Bounds getBoundingArea(final ImageSize imageSize) {
		return Bounds.EMPTY;
	}

	@Override
	public RelativeLocation getReferenceLocation() {
		return Bounds.EMPTY.getLocation();
	}

	@Override
	public void translate(final double dx, final double dy) {
		// a group header has no points to move; its members are moved one by one
	}

	@Override
	public boolean isDrawn() {
		return true;
	}

	@Override
	public AnnotationShape copy() {
		final GroupShape copy = new GroupShape();
		copy.setRotation(getRotation());
		return copy;
	}
}
