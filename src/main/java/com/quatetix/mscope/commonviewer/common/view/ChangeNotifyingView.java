package com.quatetix.mscope.commonviewer.common.view;

import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;

/**
 * A view model that tells its listeners which kinds of change happened.
 */
public abstract class ChangeNotifyingView extends AbstractViewModel {

    /**
     * Tells the listeners that the view changed in the given ways.
     */
    protected void notifyChanged(NewModelChangeEventType... types) {
        fireEvent(new ModelEvent2(this, types));
    }
}
