package com.quatetix.mscope.commonviewer.common.view.buttons;

import viewer.display.Action2;
import viewer.display.ObservableValue;
import viewer.display.ValueListener;

/**
 * A button that performs an action and shows, pressed in, whether the state the action toggles is on.
 */
public class TogglingActionButton extends SimpleActionNoParamButton {

    private final ObservableValue<Boolean> state;

    private final ValueListener<Boolean> stateListener = new ValueListener<Boolean>() {
        @Override
        public void valueChanged(ObservableValue<Boolean> source, Boolean newValue) {
            refresh();
        }
    };

    public TogglingActionButton(Action2 action, ObservableValue<Boolean> state) {
        super(action);
        this.state = state;
        state.addListener(stateListener);
        refresh();
    }

    @Override
    protected void updateEnabledState() {
        Boolean on = state != null ? state.getValue() : null;
        boolean selected = on != null && on;
        if (isSelected() != selected) {
            setSelected(selected);
        }
        super.updateEnabledState();
    }

    @Override
    public void destroy() {
        state.removeListener(stateListener);
        super.destroy();
    }
}
