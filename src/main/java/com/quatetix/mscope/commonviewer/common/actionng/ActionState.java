package com.quatetix.mscope.commonviewer.common.actionng;

import viewer.display.ChangeListener3;

/**
 * The state of an action that a control shows: whether the action may be performed for a source, and listeners
 * told when that may have changed.
 */
public interface ActionState {

    /**
     * @param source who asks for the action
     * @return whether the action may be performed for that source
     */
    boolean isEnabled(String source);

    void addListener(ChangeListener3<ActionState> listener);

    void removeListener(ChangeListener3<ActionState> listener);
}
