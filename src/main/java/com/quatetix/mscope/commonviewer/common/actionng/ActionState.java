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

    /**
     * @return the text of the action in menus and buttons, null for none (the control keeps its own)
     */
    default String getLabel() {
        return null;
    }

    void addListener(ChangeListener3<ActionState> listener);

    void removeListener(ChangeListener3<ActionState> listener);
}
