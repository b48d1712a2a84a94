package com.quatetix.mscope.commonviewer.common.view.widgets;

import viewer.display.ObservableValue;
import viewer.display.ValueListener;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * A check box that shows a boolean state and, when the user clicks it, performs an action with the new value;
 * it is enabled while the action is.
 */
public class Checkbox extends JCheckBox implements Destroyable {

    private final ActionGroup<Boolean> action;
    private final ObservableValue<Boolean> state;

    private final ValueListener<Boolean> stateListener = new ValueListener<Boolean>() {
        @Override
        public void valueChanged(ObservableValue<Boolean> source, Boolean newValue) {
            refresh();
        }
    };

    private final ActionListener clickListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            action.perform(isSelected(), "user");
            refresh();
        }
    };

    public Checkbox(ActionGroup<Boolean> action, ObservableValue<Boolean> state) {
        this.action = action;
        this.state = state;
        state.addListener(stateListener);
        addActionListener(clickListener);
        refresh();
    }

    private void refresh() {
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                Boolean value = state.getValue();
                setSelected(value != null && value);
                setEnabled(action.isEnabled("user"));
            }
        });
    }

    @Override
    public void destroy() {
        state.removeListener(stateListener);
        removeActionListener(clickListener);
    }
}
