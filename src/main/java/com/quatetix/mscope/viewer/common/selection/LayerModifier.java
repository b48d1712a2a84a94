package com.quatetix.mscope.viewer.common.selection;

import viewer.display.ActionStateBase;
import viewer.display.ChangeListener4;

import com.quatetix.mscope.common.media.Bounds;

/**
 * Lets the actions that change a selection run only while the user spans it (between start and finish).
 */
class LayerModifier extends ActionStateBase {

    private final EditableSelection selection;

    private final ChangeListener4<ObservableSelection, Bounds> selectionListener =
        new ChangeListener4<ObservableSelection, Bounds>() {
            @Override
            public void changed(ObservableSelection source, Bounds bounds) {
                fireStateChanged();
            }
        };

    LayerModifier(EditableSelection selection) {
        this.selection = selection;
        selection.addListener(selectionListener);
    }

    @Override
    public boolean isEnabled() {
        return selection.isOngoing();
    }

    @Override
    public void destroy() {
        selection.removeListener(selectionListener);
        super.destroy();
    }
}
