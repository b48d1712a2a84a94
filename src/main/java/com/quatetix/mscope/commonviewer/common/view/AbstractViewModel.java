package com.quatetix.mscope.commonviewer.common.view;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the models behind views: keeps the listeners and passes the model's events on to them.
 */
public abstract class AbstractViewModel implements Destroyable {

    private final List<ModelEventHandler> listeners = new CopyOnWriteArrayList<ModelEventHandler>();

    public void addListener(ModelEventHandler listener) {
        listeners.add(listener);
    }

    public void removeListener(ModelEventHandler listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every listener about the event.
     */
    protected void fireEvent(ModelEvent2 event) {
        for (ModelEventHandler listener : listeners) {
            listener.modelChanged(event);
        }
    }

    /**
     * Drops the listeners.
     */
    @Override
    public void destroy() {
        listeners.clear();
    }
}
