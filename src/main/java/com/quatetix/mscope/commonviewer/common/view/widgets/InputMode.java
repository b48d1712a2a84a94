package com.quatetix.mscope.commonviewer.common.view.widgets;

/**
 * When a text field passes the text typed in it on to its action.
 */
public enum InputMode {
    /** When Enter is pressed. */
    UPDATE_ON_ENTER,
    /** When the field loses the keyboard focus. */
    UPDATE_ON_FOCUS_LOST
}
