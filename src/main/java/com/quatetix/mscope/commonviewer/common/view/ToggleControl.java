package com.quatetix.mscope.commonviewer.common.view;

import viewer.display.ChangeListener4;
import viewer.display.ObservableValue;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.common.view.windows.WindowAware;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether a window is open, as the value that a toggle button of the window shows.
 */
public class ToggleControl implements ObservableValue<Boolean>, Destroyable {

    private final WindowAware window;
    private final List<ChangeListener4<ObservableValue<Boolean>, Boolean>> listeners =
        new CopyOnWriteArrayList<ChangeListener4<ObservableValue<Boolean>, Boolean>>();
    private volatile boolean open;

    private final ModelEventHandler windowListener = new ModelEventHandler() {
        @Override
        public void modelChanged(ModelEvent2 event) {
            boolean nowOpen = window.isActive();
            if (nowOpen != open) {
                open = nowOpen;
                for (ChangeListener4<ObservableValue<Boolean>, Boolean> listener : listeners) {
                    listener.changed(ToggleControl.this, nowOpen);
                }
            }
        }
    };

    public ToggleControl(WindowAware window) {
        this.window = window;
        this.open = window.isActive();
        window.addListener(windowListener);
    }

    @Override
    public Boolean getValue() {
        return open;
    }

    @Override
    public void addListener(ChangeListener4<ObservableValue<Boolean>, Boolean> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ChangeListener4<ObservableValue<Boolean>, Boolean> listener) {
        listeners.remove(listener);
    }

    @Override
    public void destroy() {
        window.removeListener(windowListener);
        listeners.clear();
    }
}
