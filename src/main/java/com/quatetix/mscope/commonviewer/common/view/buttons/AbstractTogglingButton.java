package com.quatetix.mscope.commonviewer.common.view.buttons;

/**
 * A button that shows an on/off state (pressed in while on); the subclass tells the state.
 */
public abstract class AbstractTogglingButton extends AbstractButton {

    /**
     * @return whether what the button toggles is on
     */
    protected abstract boolean isActive();

    /**
     * Shows the state as the selection of the button, then the enabled state.
     */
    @Override
    protected void updateEnabledState() {
        boolean active = isActive();
        if (isSelected() != active) {
            setSelected(active);
        }
        super.updateEnabledState();
    }
}
