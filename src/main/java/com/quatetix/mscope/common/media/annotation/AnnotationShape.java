package com.quatetix.mscope.common.media.annotation;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;

import java.util.Map;

/**
 * The geometry of an annotation. Points are kept relative to the image (0..1); the methods taking an
 * {@link ImageSize} work in pixels of an image of that size (hit tests, handles, label points).
 */
public interface AnnotationShape {

	/**
	 * A handle of a shape: the corner that a resize drags (X1Y1 is the first point, X2Y2 the second one).
	 */
	enum Direction {
		NONE, X1Y1, X2Y1, X1Y2, X2Y2
	}

	/**
	 * The kind of shape, one of the shape codes of {@link AnnotationConstants}.
	 */
	int getShapeType();

	/**
	 * The relative bounds of the shape drawn on an image of the given size.
	 */
	Bounds getBounds(ImageSize imageSize);

	/**
	 * Whether a pixel of an image of the given size hits the shape drawn with the given line width.
	 */
	boolean contains(ImageSize imageSize, MediaOrigin point, int lineWidth);

	/**
	 * The resize handles of the shape, in pixels of an image of the given size.
	 */
	Map<Direction, MediaOrigin> getHandles(ImageSize imageSize);

	/** The centre of the shape's bounds, in pixels. */
	MediaOrigin getCenterPoint(ImageSize imageSize);

	/** The point the shape is rotated about, in pixels. */
	MediaOrigin getAnchor(ImageSize imageSize);

	/** Where a label placed at the given position is anchored, in pixels. */
	MediaOrigin getTextPoint(TextPosition position, ImageSize imageSize);

	/** The location the shape is placed by. */
	RelativeLocation getReferenceLocation();

	/** Moves the shape by a relative displacement. */
	void translate(double dx, double dy);

	/** Whether the shape has been drawn far enough to exist (not only started). */
	boolean isDrawn();

	/** The clockwise rotation of the shape about its anchor, in radians. */
	double getRotation();

	void setRotation(double rotation);

	/** An independent copy of this shape. */
	AnnotationShape copy();
}
