package com.quatetix.mscope.commonviewer.view;

import java.awt.Dimension;

/**
 * The sizes of the rows of the media lists (file scanner, upload list).
 */
public final class ViewDimensions {

    /** The smallest (and preferred) size of a row: room for a 128-pixel thumbnail. */
    public static final Dimension MIN_SIZE = new Dimension(600, 140);

    /** The largest size of a row: as wide as the list, as high as {@link #MIN_SIZE}. */
    public static final Dimension MAX_SIZE = new Dimension(Integer.MAX_VALUE, 140);

    /** The space between the cells of a row. */
    public static final Dimension SPACER = new Dimension(10, 0);

    /** The space before the first cell of a row. */
    public static final Dimension SPACER_TOP = new Dimension(5, 0);

    /** The left margin of a row. */
    public static final Dimension LEFT_MARGIN = new Dimension(10, 0);

    private ViewDimensions() {
    }
}
