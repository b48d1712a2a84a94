package com.quatetix.mscope.commonviewer.common.view.buttons;

import viewer.display.Action2;

import java.awt.event.ActionEvent;

/**
 * A button that performs an action for the user when clicked; enabled while the action is.
 */
public class SimpleActionNoParamButton extends AbstractButton {

    private final Action2 action;

    public SimpleActionNoParamButton(Action2 action) {
        this.action = action;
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
