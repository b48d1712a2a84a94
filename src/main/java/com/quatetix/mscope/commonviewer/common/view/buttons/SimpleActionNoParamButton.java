package com.quatetix.mscope.commonviewer.common.view.buttons;

import viewer.display.Action2;
import viewer.display.ChangeListener3;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;

import java.awt.event.ActionEvent;

/**
 * A button that performs an action for the user when clicked; enabled while the action is.
 */
public class SimpleActionNoParamButton extends AbstractButton {

    private final Action2 action;

    public SimpleActionNoParamButton(Action2 action) {
        this.action = action;
        if (action instanceof ActionState) {
            // a menu item that follows the active view tells when its action changes
            ((ActionState) action).addListener(new ChangeListener3<ActionState>() {
                @Override
                public void onChange(ActionState source) {
                    refresh();
                }
            });
        }
        initButton();
    }

    /**
     * @return the action performed when the button is clicked
     */
    protected Action2 getAction2() {
        return action;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    protected String getTooltip() {
        return getToolTipText();
    }

    @Override
    protected void updateEnabledState() {
        boolean enabled = action.isEnabled("user");
        if (enabled != isEnabled()) {
            setEnabled(enabled);
        }
        super.updateEnabledState();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        action.perform("user");
        refresh();
    }
}
