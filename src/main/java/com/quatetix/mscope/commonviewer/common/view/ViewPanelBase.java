package com.quatetix.mscope.commonviewer.common.view;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the control groups of a page: refreshes itself from its model and passes the model's changes on to
 * the views that follow it.
 */
public abstract class ViewPanelBase implements Destroyable {

    private final List<ModelEventHandler> updates = new CopyOnWriteArrayList<ModelEventHandler>();

    /**
     * Shows the current state of the model.
     */
    public abstract void refresh();

    protected void addUpdate(ModelEventHandler update) {
        updates.add(update);
    }

    protected void removeUpdate(ModelEventHandler update) {
        updates.remove(update);
    }

    /**
     * Passes a change of the model on to the following views.
     */
    protected void onModelChanged(ModelEvent2 event) {
        for (ModelEventHandler update : updates) {
            update.modelChanged(event);
        }
    }
}
