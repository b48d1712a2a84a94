package com.quatetix.mscope.viewer.component.export.common.procedure;

import viewer.display.ActionBase;
import viewer.display.ActionContext;
import viewer.display.ActionFactoryProvider;
import viewer.display.ActionModifier;
import viewer.display.ObservableValue;
import viewer.display.ValueListener;

/**
 * An export (or tool) action that is enabled only while a flag is set (for instance while a region can be
 * selected) and its modifiers allow it.
 *
 * @param <A> the enum of the actions
 */
public class ExportActionBinding<A> extends ActionBase<A> {

    private final ObservableValue<Boolean> enabled;
    private final ValueListener<Boolean> enabledListener = new ValueListener<Boolean>() {
        @Override
        public void valueChanged(ObservableValue<Boolean> source, Boolean newValue) {
            refresh();
        }
    };

    /**
     * @param context the key of the action
     * @param factory creates the work of the action
     * @param enabled the flag that enables the action
     * @param modifiers further conditions of the action
     */
    public ExportActionBinding(ActionContext<A> context, ActionFactoryProvider factory,
                               ObservableValue<Boolean> enabled, ActionModifier... modifiers) {
        super(context, factory, modifiers);
        this.enabled = enabled;
        enabled.addListener(enabledListener);
    }

    @Override
    public boolean isEnabled(String source) {
        return Boolean.TRUE.equals(enabled.getValue()) && super.isEnabled(source);
    }

    @Override
    public void destroy() {
        enabled.removeListener(enabledListener);
        super.destroy();
    }
}
