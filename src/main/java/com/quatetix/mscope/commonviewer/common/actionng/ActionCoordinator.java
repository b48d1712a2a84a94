package com.quatetix.mscope.commonviewer.common.actionng;

import viewer.display.ChangeListener3;
import viewer.display.ChangeListener4;
import viewer.display.ObservableValue;

import com.quatetix.mscope.common.Destroyable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether an action is enabled for a source, as a value that tells its listeners when that changes. Lets a
 * feature (a selection tool ...) follow the availability of the action it ends in.
 */
public class ActionCoordinator implements ObservableValue<Boolean>, Destroyable {

    private final ActionState action;
    private final String source;
    private final List<ChangeListener4<ObservableValue<Boolean>, Boolean>> listeners =
        new CopyOnWriteArrayList<ChangeListener4<ObservableValue<Boolean>, Boolean>>();
    private volatile boolean enabled;

    private final ChangeListener3<ActionState> actionListener = new ChangeListener3<ActionState>() {
        @Override
        public void onChange(ActionState changed) {
            boolean now = action.isEnabled(source);
            if (now != enabled) {
                enabled = now;
                for (ChangeListener4<ObservableValue<Boolean>, Boolean> listener : listeners) {
                    listener.changed(ActionCoordinator.this, now);
                }
            }
        }
    };

    /**
     * @param action the action followed
     * @param source who would perform it ("user", "system" ...)
     */
    public ActionCoordinator(ActionState action, String source) {
        this.action = action;
        this.source = source;
        this.enabled = action.isEnabled(source);
        action.addListener(actionListener);
    }

    @Override
    public Boolean getValue() {
        return enabled;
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
        action.removeListener(actionListener);
        listeners.clear();
    }
}
