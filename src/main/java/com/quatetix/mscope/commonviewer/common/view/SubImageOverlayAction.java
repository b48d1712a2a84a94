package com.quatetix.mscope.commonviewer.common.view;

import viewer.display.Action2;

/**
 * Closes the sub-image (label, macro) overlay of the viewer: the action run when its window is closed.
 */
public class SubImageOverlayAction implements Action2 {

    private final ViewElement overlay;

    public SubImageOverlayAction(ViewElement overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        overlay.setActive(false);
    }
}
