package com.quatetix.mscope.commonviewer.common.view;

import viewer.display.Action2;
import viewer.display.ObservableValue;

import com.quatetix.mscope.common.ActionResult;


/**
 * What hosts the views of the viewer's features: the toolbar actions, the key bindings and the error log.
 * Each registration returns the {@link ActionResult} that removes it again.
 */
public interface ViewHost extends KeyBinder {

    /**
     * Adds a toolbar button that performs the action.
     *
     * @param name the name of the button (its icon and text keys)
     */
    ActionResult registerAction(String name, Action2 action);

    /**
     * Adds a toolbar button that performs the action and shows whether the state is on.
     */
    ActionResult registerToggleAction(String name, Action2 action, ObservableValue<Boolean> state);

    /**
     * Adds a toolbar button of the given size that performs the action.
     */
    ActionResult registerSizedAction(String name, Action2 action, int width, int height);

    /**
     * Reports a failure to the user and the log.
     */
    void logError(String title, String message, Exception error);
}
