package com.quatetix.mscope.common.media.annotation;

/**
 * Constants of annotations: the default colour and the shape codes of {@link AnnotationShape#getShapeType()}.
 */
public final class AnnotationConstants {

	/** The line colour of a new annotation (RGB). */
	public static final int DEFAULT_LINE_COLOR = 0x00FF00;

	/** Colour value meaning "no colour" (no fill, no highlight). */
	public static final int NO_COLOR = -1;

	public static final int SHAPE_POINT = 1;
	public static final int SHAPE_RECTANGLE = 2;
	public static final int SHAPE_OVAL = 3;
	public static final int SHAPE_ARROW = 4;
	public static final int SHAPE_TAPE = 5;
	public static final int SHAPE_POLYGON = 6;
	public static final int SHAPE_POLYLINE = 9;
	public static final int SHAPE_FIX_ARROW = 10;
	public static final int SHAPE_GROUP = 11;
	public static final int SHAPE_FIX_POINT = 12;
	public static final int SHAPE_COUNTING = 13;

	private AnnotationConstants() {
	}
}
