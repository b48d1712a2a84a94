/*
 * Base for buttons driven by an ActionState. When its action is attached, the button registers as
 * a listener on the action. It reads its label, tooltip and enabled state from the action, and
 * stops listening on destroy. Each action change re-runs refresh on the event dispatch thread, so
 * subclasses that override refresh are updated there. After destroy the action reference is null,
 * and the getters fall back to empty strings and a disabled state.
 */
package com.quatetix.mscope.commonviewer.common.view.buttons;

import viewer.display.ChangeListener3;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.common.view.lookandfeel.LookAndFeel;

public abstract class AbstractActionButton extends AbstractButton implements
                                                                  ChangeListener3<ActionState>, Destroyable {

    private ActionState buttonAction;

    protected AbstractActionButton(final ActionState buttonAction) {
        this.buttonAction = buttonAction;
    }

    @Override
    protected void attachAction() {
        super.attachAction();
        ActionState action = buttonAction;
        if (action != null) {
            action.addListener(this);
        }
        setStyle(LookAndFeel.BORDERED);
    }

    @Override
    public void destroy() {
        try {
            ActionState action = buttonAction;
            // The field is cleared before the listener is removed. A change callback that is still
            // queued therefore sees no action.
            buttonAction = null;
            if (action != null) {
                action.removeListener(this);
            }
        } finally {
            super.destroy();
        }
    }

    @Override
    public String getLabel() {
        ActionState action = buttonAction;
        return action != null ? action.getName().toString() : "";
    }

    @Override
    protected void updateEnabledState() {
        ActionState action = buttonAction;
        // A missing action counts as disabled. setEnabled is called only when the computed value
        // differs from the current one.
        boolean enabled = action != null && action.isEnabled("user");
        if(enabled != isEnabled()){
            setEnabled(enabled);
        }
        super.updateEnabledState();
    }

    protected void refresh() {
        updateEnabledState();
    }

    @Override
    protected String getTooltip() {
        ActionState action = buttonAction;
        return action != null ? action.getDescription() : "";
    }

    @Override
    protected String getUserLabel() {
        ActionState action = buttonAction;
        return action != null ? action.getLabel("user") : "";
    }


    @Override
    public final void onChange(ActionState action) {
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }
}
