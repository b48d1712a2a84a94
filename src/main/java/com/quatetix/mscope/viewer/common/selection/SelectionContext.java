package com.quatetix.mscope.viewer.common.selection;

import viewer.display.ChangeListener4;
import viewer.display.ObservableValue;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;

/**
 * Where the user selects a rectangle of an image (for an export, a tool ...): one selection at a time. Its value
 * (a {@link Boolean}) tells whether a selection is going on.
 */
@SuppressWarnings("rawtypes")
public interface SelectionContext extends ObservableValue {

    /** Where nothing can be selected: a selection is never started. */
    SelectionContext NONE = new SelectionContext() {
        @Override
        public boolean trySelect(ActionGroup<Bounds> handler, SelectionModifier... modifiers) {
            return false;
        }

        @Override
        public Object getValue() {
            return Boolean.FALSE;
        }

        @Override
        public void addListener(ChangeListener4 listener) {
            // the value never changes
        }

        @Override
        public void removeListener(ChangeListener4 listener) {
            // the value never changes
        }
    };

    /**
     * Lets the user select a rectangle, unless a selection is going on; the handler is performed with the selected
     * bounds when the user finishes.
     *
     * @param handler   told the selected rectangle
     * @param modifiers applied to the rectangle the user spans
     * @return whether the selection started
     */
    boolean trySelect(ActionGroup<Bounds> handler, SelectionModifier... modifiers);
}
