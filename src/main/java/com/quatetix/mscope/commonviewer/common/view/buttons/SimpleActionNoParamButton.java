package com.quatetix.mscope.commonviewer.common.view.buttons;

import viewer.display.Action2;
import viewer.display.ChangeListener3;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * A button that performs an action for the user when clicked; enabled while the action is.
 */
public class SimpleActionNoParamButton extends AbstractButton {

    private final Action2 action;

    private final ChangeListener3<ActionState> stateListener = new ChangeListener3<ActionState>() {
        @Override
        public void onChange(ActionState source) {
            refresh();
        }
    };

    public SimpleActionNoParamButton(Action2 action) {
        this.action = action;
        if (action instanceof ActionState) {
            // a menu item that follows the active view tells when its action changes
            ((ActionState) action).addListener(stateListener);
        }
        initButton();
    }

    /**
     * @return the action performed when the button is clicked
     */
    protected Action2 getAction2() {
        return action;
    }

    /**
     * @return the text of the action; null (the text or icon set from outside stays) for a button with an icon or
     *         an action without a text
     */
    @Override
    public String getLabel() {
        return getIcon() == null && action instanceof ActionState ? ((ActionState) action).getLabel() : null;
    }

    /**
     * Shows the icon in place of the action's text.
     */
    @Override
    public void setIcon(Icon icon) {
        super.setIcon(icon);
        if (icon != null) {
            setText(null);
        }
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

    @Override
    public void destroy() {
        if (action instanceof ActionState) {
            ((ActionState) action).removeListener(stateListener);
        }
        super.destroy();
    }
}
