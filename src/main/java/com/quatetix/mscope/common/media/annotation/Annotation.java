package com.quatetix.mscope.common.media.annotation;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;

import java.awt.Font;
import java.util.Arrays;

/**
 * An annotation of a media: its shape and the style it is drawn with (colours, line, label font and
 * placement, what the label shows), the frames it shows on, and its measurements. A bean: it is also
 * read from and written to JSON by its properties.
 */
public class Annotation {
	/** The server id; null or not positive while not saved. */
	private Integer id;
	private String title = "";
	private String description = "";
	private AnnotationShape shape;
	/** RGB colours; {@link AnnotationConstants#NO_COLOR} for none. */
	private int lineColor = AnnotationConstants.DEFAULT_LINE_COLOR;
	private int lineWidth = 2;
	private int fillColor = AnnotationConstants.NO_COLOR;
	/** Opacities are alpha values, 0..255. */
	private int fillOpacity = 128;
	private int highlightColor = AnnotationConstants.NO_COLOR;
	private int highlightOpacity = 128;
	private int textColor = 0x000000;
	private String fontName = Font.SANS_SERIF;
	private int fontStyle = Font.PLAIN;
	private int fontSize = 15;
	/** A {@link TextPosition} persistence value. */
	private int titlePlacement = 0;
	private boolean showTitle = true;
	private boolean showArea = false;
	private boolean showPerimeter = false;
	/** Frame range within a stack; -1 for no bound. */
	private int firstFrame = -1;
	private int lastFrame = -1;
	/** The relative magnification index the annotation was saved at; 0 for none. */
	private double relMagIdx = 0d;
	private boolean readonly = false;
	/** Measurements, derived from the shape and the slide calibration. */
	private double area = 0d;
	private double perimeter = 0d;
	private double perimeterPrecision = 0d;

	public Integer getId() {
		return id;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public AnnotationShape getShape() {
		return shape;
	}

	public void setShape(final AnnotationShape shape) {
		this.shape = shape;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(final int lineColor) {
		this.lineColor = lineColor;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(final int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(final int fillColor) {
		this.fillColor = fillColor;
	}

	public int getFillOpacity() {
		return fillOpacity;
	}

	public void setFillOpacity(final int fillOpacity) {
		this.fillOpacity = fillOpacity;
	}

	public int getHighlightColor() {
		return highlightColor;
	}

	public void setHighlightColor(final int highlightColor) {
		this.highlightColor = highlightColor;
	}

	public int getHighlightOpacity() {
		return highlightOpacity;
	}

	public void setHighlightOpacity(final int highlightOpacity) {
		this.highlightOpacity = highlightOpacity;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(final int textColor) {
		this.textColor = textColor;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(final String fontName) {
		this.fontName = fontName;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(final int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(final int fontSize) {
		this.fontSize = fontSize;
	}

	public int getTitlePlacement() {
		return titlePlacement;
	}

	public void setTitlePlacement(final int titlePlacement) {
		this.titlePlacement = titlePlacement;
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(final boolean showTitle) {
		this.showTitle = showTitle;
	}

	public boolean isShowArea() {
		return showArea;
	}

	public void setShowArea(final boolean showArea) {
		this.showArea = showArea;
	}

	public boolean isShowPerimeter() {
		return showPerimeter;
	}

	public void setShowPerimeter(final boolean showPerimeter) {
		this.showPerimeter = showPerimeter;
	}

	public int getFirstFrame() {
		return firstFrame;
	}

	public void setFirstFrame(final int firstFrame) {
		this.firstFrame = firstFrame;
	}

	public int getLastFrame() {
		return lastFrame;
	}

	public void setLastFrame(final int lastFrame) {
		this.lastFrame = lastFrame;
	}

	public double getRelMagIdx() {
		return relMagIdx;
	}

	public void setRelMagIdx(final double relMagIdx) {
		this.relMagIdx = relMagIdx;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(final boolean readonly) {
		this.readonly = readonly;
	}

	public double getArea() {
		return area;
	}

	public void setArea(final double area) {
		this.area = area;
	}

	public double getPerimeter() {
		return perimeter;
	}

	public void setPerimeter(final double perimeter) {
		this.perimeter = perimeter;
	}

	public double getPerimeterPrecision() {
		return perimeterPrecision;
	}

	public void setPerimeterPrecision(final double perimeterPrecision) {
		this.perimeterPrecision = perimeterPrecision;
	}

	/**
	 * Whether the shape, drawn with this annotation's line width on an image of the given size, is hit at
	 * the location.
	 */
	public boolean contains(final RelativeLocation location, final ImageSize imageSize) {
		return shape.contains(imageSize, new MediaOrigin(location, imageSize), lineWidth);
	}

	/**
	 * Makes this annotation a copy of the other one; the shape is copied, not shared.
	 */
	public void copyFrom(final Annotation other) {
		id = other.id;
		title = other.title;
		description = other.description;
		shape = other.shape != null ? other.shape.copy() : null;
		lineColor = other.lineColor;
		lineWidth = other.lineWidth;
		fillColor = other.fillColor;
		fillOpacity = other.fillOpacity;
		highlightColor = other.highlightColor;
		highlightOpacity = other.highlightOpacity;
		textColor = other.textColor;
		fontName = other.fontName;
		fontStyle = other.fontStyle;
		fontSize = other.fontSize;
		titlePlacement = other.titlePlacement;
		showTitle = other.showTitle;
		showArea = other.showArea;
		showPerimeter = other.showPerimeter;
		firstFrame = other.firstFrame;
		lastFrame = other.lastFrame;
		relMagIdx = other.relMagIdx;
		readonly = other.readonly;
		area = other.area;
		perimeter = other.perimeter;
		perimeterPrecision = other.perimeterPrecision;
	}

	/**
	 * Equal in every stored property and in shape; the derived measurements are left out.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Annotation)) {
			return false;
		}
		final Annotation that = (Annotation) o;
		return equal(id, that.id)
				&& equal(title, that.title)
				&& equal(description, that.description)
				&& equal(shape, that.shape)
				&& lineColor == that.lineColor
				&& lineWidth == that.lineWidth
				&& fillColor == that.fillColor
				&& fillOpacity == that.fillOpacity
				&& highlightColor == that.highlightColor
				&& highlightOpacity == that.highlightOpacity
				&& textColor == that.textColor
				&& equal(fontName, that.fontName)
				&& fontStyle == that.fontStyle
				&& fontSize == that.fontSize
				&& titlePlacement == that.titlePlacement
				&& showTitle == that.showTitle
				&& showArea == that.showArea
				&& showPerimeter == that.showPerimeter
				&& firstFrame == that.firstFrame
				&& lastFrame == that.lastFrame
				&& Double.compare(relMagIdx, that.relMagIdx) == 0
				&& readonly == that.readonly;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] {id, title, description, shape, lineColor, lineWidth, fillColor,
				fillOpacity, highlightColor, highlightOpacity, textColor, fontName, fontStyle, fontSize, titlePlacement,
				showTitle, showArea, showPerimeter, firstFrame, lastFrame, relMagIdx, readonly});
	}

	private static boolean equal(final Object a, final Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
