package com.quatetix.mscope.commonviewer.common.basic.imagedisplay;

import com.quatetix.mscope.commonviewer.common.basic.DisplayState;

/**
 * Supplies the tooltip of an image display for the position under the pointer.
 */
public interface ImageDisplayListener {

    /** The text of a tooltip. */
    interface Tooltip {

        /** No tooltip: Swing shows none for a null text. */
        Tooltip NONE = new Tooltip() {
            @Override
            public String getText() {
                return null;
            }
        };

        /**
         * @return the (HTML or plain) text to show, null for no tooltip
         */
        String getText();
    }

    /**
     * @param displayState the pointer position
     * @return the tooltip for that position, {@link Tooltip#NONE} when this listener has none
     */
    Tooltip getTooltip(DisplayState displayState);

    /**
     * @return the name of the listener
     */
    String getName();
}
