package com.quatetix.mscope.viewer.common.selection;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;

/**
 * Where the user selects a rectangle of an image (for an export, a tool ...): one selection at a time.
 */
public interface SelectionContext {

    /** Where nothing can be selected: a selection is never started. */
    SelectionContext NONE = new SelectionContext() {
        @Override
        public boolean trySelect(ActionGroup<Bounds> handler, SelectionModifier... modifiers) {
            return false;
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
