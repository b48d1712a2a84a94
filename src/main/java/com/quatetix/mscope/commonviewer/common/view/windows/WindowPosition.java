package com.quatetix.mscope.commonviewer.common.view.windows;

/**
 * Where a window of the viewer opens, relative to the viewer: a corner, the middle of an edge or the centre.
 */
public enum WindowPosition {
    /** Bottom right corner. */
    SE,
    /** Bottom left corner. */
    SW,
    /** Centred. */
    C,
    /** Centred at the bottom edge. */
    S
}
