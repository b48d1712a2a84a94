package com.quatetix.mscope.uploadtool.view.upload;

import com.quatetix.mscope.commonviewer.view.ViewDimensions;

import java.awt.Dimension;

/**
 * The size of a row of the upload list ({@link UploadPanel}) and of its header ({@link UploadHeaderView}): the
 * left margin and the five cells (thumbnail 138, name 200, status 146, progress 160, buttons 250 pixels) with the
 * gaps of their flow layout, as high as a media list row.
 */
final class UploadRowSize {

    /** The horizontal gap of the flow layout of a row, before each of its six parts and after the last. */
    private static final int GAP = 5;

    static final int[] CELL_WIDTHS = {138, 200, 146, 160, 250};

    static final Dimension PREFERRED = new Dimension(
            ViewDimensions.LEFT_MARGIN.width + 138 + 200 + 146 + 160 + 250 + 7 * GAP, ViewDimensions.MIN_SIZE.height);

    static final Dimension MAXIMUM = new Dimension(Integer.MAX_VALUE, ViewDimensions.MIN_SIZE.height);

    private UploadRowSize() {
    }
}
