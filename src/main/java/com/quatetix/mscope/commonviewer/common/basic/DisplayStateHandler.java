package com.quatetix.mscope.commonviewer.common.basic;

/**
 * Takes the display state of an image display (the position of the pointer over the displayed image) as it
 * changes.
 */
public interface DisplayStateHandler {

    /**
     * @param state the current display state, {@link DisplayState#EMPTY} when the pointer is outside the image
     */
    void handle(DisplayState state);
}
