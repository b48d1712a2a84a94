/*
 * Turns named actions into toolbar buttons built on AbstractToolBar. Plain and toggle actions
 * reuse a button whose name is already present by updating it; otherwise they wrap the action in a
 * new button. Repeating and sized actions always go through addButton. Every constructor ends in
 * the four-argument superclass constructor.
 */
package com.quatetix.mscope.commonviewer.common.view.buttons;

import viewer.display.ObservableValue;

import com.quatetix.mscope.common.ActionResult;
import viewer.display.Action2;
import com.quatetix.mscope.commonviewer.common.view.lookandfeel.LookAndFeel;

import java.awt.Dimension;

public class ToolBar extends AbstractToolBar implements ToolBarListener {

    /**
     * Defaults to the bordered look and no title, delegating through the two-argument constructor.
     */
    public ToolBar() {
        this(LookAndFeel.BORDERED, null);
    }

    public ToolBar(LookAndFeel lookAndFeel, String title) {
        // Name and size are left null here.
        this(null, null, lookAndFeel, title);
    }

    public ToolBar(String name, Dimension size, LookAndFeel lookAndFeel) {
        super(name, size, lookAndFeel, null);
    }

    public ToolBar(String name, Dimension size, LookAndFeel lookAndFeel, String title) {
        super(name, size, lookAndFeel, title);
    }

    @Override
    public ActionResult addAction(String name, Action2 action) {
        // A repeated name updates the existing button in place instead of adding a second one
        // under that name.
        if (hasButton(name)) {
            return updateButton(name, action);
        } else {
            return addButton(name, new SimpleActionNoParamButton(action));
        }
    }

    @Override
    public ActionResult addToggleAction(String name, Action2 action,
                                      ObservableValue<Boolean> selectionValue) {
        // The updated toggle button takes both the new action and the new selection value.
        if (hasButton(name)) {
            return updateToggleButton(name, action, selectionValue);
        } else {
            return addButton(name, new TogglingActionButton(action, selectionValue));
        }
    }

    @Override
    public ActionResult addRepeatingAction(String name,
                                         Action2 action,
                                         int initialDelay,
                                         int interval) {
        // The delays are passed to the button unchanged; no existing-name check is made here.
        return addButton(name, new RepeatingActionNoParamButton(action, initialDelay, interval));
    }

    /**
     * Adds a button of the given size that performs the action.
     */
    public ActionResult addSizedAction(String name, Action2 action, int width, int height) {
        SimpleActionNoParamButton button = new SimpleActionNoParamButton(action);
        ActionResult result = addButton(name, button);
        // The preferred size is set after addButton returns, whatever result it gave.
        button.setPreferredSize(new Dimension(width, height));
        return result;
    }
}
