package com.quatetix.mscope.commonviewer.common.basic;

import viewer.display.ChangeListener3;
import viewer.display.ListenerSource;

/**
 * The state of a viewport that tools follow: whether it is the active one. Listeners are told when it changes.
 */
public interface ViewportModel extends ListenerSource<ChangeListener3<ViewportModel>> {

    /**
     * @return whether the viewport is active (shown and taking input)
     */
    boolean isActive();
}
