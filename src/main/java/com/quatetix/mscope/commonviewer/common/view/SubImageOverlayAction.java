package com.quatetix.mscope.commonviewer.common.view;

import com.quatetix.mscope.commonviewer.common.view.windows.WindowAware;

/**
 * Whether the sub-image (label, macro) overlay of the viewer is shown: the state that its toolbar toggle shows.
 */
public class SubImageOverlayAction extends ToggleControl {

    public SubImageOverlayAction(WindowAware overlay) {
        super(overlay);
    }
}
