package com.quatetix.mscope.viewer.component.measurement.grid;

import java.awt.Font;

/**
 * The geometry, in screen pixels, of one cell of the England Finder grid: a frame, a central circle joined to the
 * frame by four ticks, the reference letter and number around the circle and the corner markers 1 to 4.
 */
class EtsImage
{
    /** Diameter of the central circle, as a part of the cell. */
    private static final double DOT_PART = 0.25;

    /** Height of the labels, as a part of the cell height. */
    private static final double FONT_PART = 0.16;

    /** Labels are not drawn larger than this many times the font of the display. */
    private static final double MAX_FONT_FACTOR = 2;

    /** Advance of one digit of the monospaced label font, as a part of the font size. */
    private static final double DIGIT_WIDTH = 0.6;

    private final double cellWidth;
    private final double cellHeight;
    private final double fontSize;
    private final double markerWidth;

    /**
     * @param cellWidth width of a cell in pixels
     * @param cellHeight height of a cell in pixels
     * @param font the font of the display, which bounds the size of the labels
     */
    EtsImage(double cellWidth, double cellHeight, Font font)
    {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.fontSize = Math.max(1, Math.min(cellHeight * FONT_PART, MAX_FONT_FACTOR * font.getSize2D()));
        this.markerWidth = fontSize * DIGIT_WIDTH;
    }

    double getCellWidth()
    {
        return cellWidth;
    }

    double getCellHeight()
    {
        return cellHeight;
    }

    double getFontSize()
    {
        return fontSize;
    }

    double getCenterX()
    {
        return cellWidth / 2;
    }

    double getCenterY()
    {
        return cellHeight / 2;
    }

    double getDotWidth()
    {
        return cellWidth * DOT_PART;
    }

    double getDotHeight()
    {
        return cellHeight * DOT_PART;
    }

    double getDotRadiusX()
    {
        return getDotWidth() / 2;
    }

    double getDotRadiusY()
    {
        return getDotHeight() / 2;
    }

    /** Distance of the left markers from the left side of the cell. */
    double getMarkerInsetLeft()
    {
        return fontSize * 0.3;
    }

    /** Distance of the right markers' text start from the right side of the cell. */
    double getMarkerInsetRight()
    {
        return fontSize * 0.3 + markerWidth;
    }

    /** Distance of the top markers' baseline from the top of the cell. */
    double getMarkerInsetTop()
    {
        return fontSize * 1.1;
    }

    /** Distance of the bottom markers' baseline from the bottom of the cell. */
    double getMarkerInsetBottom()
    {
        return fontSize * 0.3;
    }
}
