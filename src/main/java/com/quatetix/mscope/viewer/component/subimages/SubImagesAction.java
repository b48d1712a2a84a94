package com.quatetix.mscope.viewer.component.subimages;

import viewer.display.ActionContext;
import viewer.display.SimpleActionContext;

/**
 * The actions of the sub-images of a display: show or hide the sub-image overlay, and show the next sub-image.
 */
public enum SubImagesAction {
    TOGGLE_DISPLAY, NEXT_IMAGE;

    /** Shows the sub-image overlay when hidden, hides it when shown. */
    public static final ActionContext<SubImagesAction> displayAction =
        new SimpleActionContext<SubImagesAction>(TOGGLE_DISPLAY);

    /** Shows the next sub-image (label, then macro, then the label again). */
    public static final ActionContext<SubImagesAction> CYCLE = new SimpleActionContext<SubImagesAction>(NEXT_IMAGE);
}
