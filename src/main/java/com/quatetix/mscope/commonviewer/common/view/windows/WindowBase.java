package com.quatetix.mscope.commonviewer.common.view.windows;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;
import com.quatetix.mscope.commonviewer.common.view.ModelEventHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of a window of the viewer: its title, help text, and whether it is open. The window host shows or
 * hides the window when the state changes; actions open and close it through {@link #setActive(boolean)}.
 */
public abstract class WindowBase implements WindowAware, Destroyable {

    private final List<ModelEventHandler> listeners = new CopyOnWriteArrayList<ModelEventHandler>();
    private final String title;
    private final String helpText;
    private volatile boolean active;

    protected WindowBase(String title, String helpText) {
        this.title = title;
        this.helpText = helpText;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getHelpText() {
        return helpText;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    /**
     * Opens or closes the window; the listeners are told when that changes its state.
     */
    @Override
    public void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        this.active = active;
        ModelEvent2 event = new ModelEvent2(this, NewModelChangeEventType.CHANGED);
        for (ModelEventHandler listener : listeners) {
            listener.modelChanged(event);
        }
    }

    @Override
    public void addListener(ModelEventHandler listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ModelEventHandler listener) {
        listeners.remove(listener);
    }

    @Override
    public void destroy() {
        listeners.clear();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + title + (active ? ", open]" : ", closed]");
    }
}
