package com.quatetix.mscope.viewer.component.mediastack;

import viewer.display.ActionContext;
import viewer.display.SimpleActionContext;

/**
 * The viewer-wide actions of the media stack: open or close the stack window.
 */
public enum MediaStackApplicationAction {
    TOGGLE_WINDOW, SHOW_WINDOW;

    /** Opens the stack window when it is closed and closes it when it is open (tool button). */
    public static final ActionContext<MediaStackApplicationAction> TOGGLE_ACTION =
        new SimpleActionContext<MediaStackApplicationAction>(TOGGLE_WINDOW);

    /** Opens or closes the stack window (viewer action "stack"). */
    public static final ActionContext<MediaStackApplicationAction> WINDOW_ACTION =
        new SimpleActionContext<MediaStackApplicationAction>(SHOW_WINDOW);
}
