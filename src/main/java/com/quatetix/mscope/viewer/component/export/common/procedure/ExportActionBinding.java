package com.quatetix.mscope.viewer.component.export.common.procedure;

import viewer.display.ActionBase;
import viewer.display.ActionContext;
import viewer.display.ActionFactoryProvider;
import viewer.display.ActionModifier;
import viewer.display.ObservableValue;
import viewer.display.ValueListener;

/**
 * An export (or tool) action that starts a region selection: it is enabled while no selection is going on
 * and its modifiers allow it.
 *
 * @param <A> the enum of the actions
 */
public class ExportActionBinding<A> extends ActionBase<A> {

    private final ObservableValue<Boolean> selecting;
    private final ValueListener<Boolean> enabledListener = new ValueListener<Boolean>() {
        @Override
        public void valueChanged(ObservableValue<Boolean> source, Boolean newValue) {
            refresh();
        }
    };

    /**
     * @param context the key of the action
     * @param factory creates the work of the action
     * @param selecting whether a selection is going on (the selection context), which disables the action
     * @param modifiers further conditions of the action
     */
    public ExportActionBinding(ActionContext<A> context, ActionFactoryProvider factory,
                               ObservableValue<Boolean> selecting, ActionModifier... modifiers) {
        super(context, factory, modifiers);
        this.selecting = selecting;
        selecting.addListener(enabledListener);
    }

    @Override
    public boolean isEnabled(String source) {
        return !Boolean.TRUE.equals(selecting.getValue()) && super.isEnabled(source);
    }

    @Override
    public void destroy() {
        selecting.removeListener(enabledListener);
        super.destroy();
    }
}
