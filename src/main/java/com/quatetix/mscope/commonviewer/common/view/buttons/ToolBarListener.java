package com.quatetix.mscope.commonviewer.common.view.buttons;

import viewer.display.Action2;
import viewer.display.ObservableValue;

import com.quatetix.mscope.common.ActionResult;

/**
 * Where features add their buttons (a toolbar). Each button is named; adding returns the
 * {@link ActionResult} that removes the button again.
 */
public interface ToolBarListener {

    ActionResult addAction(String name, Action2 action);

    /**
     * Adds a button that also shows, pressed in, whether the state is on.
     */
    ActionResult addToggleAction(String name, Action2 action, ObservableValue<Boolean> state);

    /**
     * Adds a button that performs the action repeatedly while held down.
     *
     * @param initialDelay milliseconds held down before the first repetition
     * @param interval     milliseconds between repetitions
     */
    ActionResult addRepeatingAction(String name, Action2 action, int initialDelay, int interval);
}
