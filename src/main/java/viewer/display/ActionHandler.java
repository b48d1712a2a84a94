package viewer.display;

import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The actions that the views of the viewer register, by view and by key, and the menu items and value controls
 * that perform them: a menu item asked for by a view performs the action that the view (or, through
 * {@link #target}, the view serving it) has registered under the key, and is disabled while there is none.
 *
 * @param <V> the type of the views
 */
public class ActionHandler<V> {

    private final Map<V, Map<Object, Registration>> actions = new IdentityHashMap<V, Map<Object, Registration>>();
    private final List<Proxy> watched = new CopyOnWriteArrayList<Proxy>();

    /**
     * Registers an action of a view under its key (the action is an {@link ActionDefinition}).
     */
    public void registerAction(Action2 action, V view) {
        register(action, view);
    }

    /**
     * Registers a value action of a view under its key (the action is an {@link ActionDefinition}).
     */
    public void registerActionGroup(ActionGroup<?> group, V view) {
        register(group, view);
    }

    /**
     * Takes back an action that the view registered.
     */
    public void unregisterAction(ActionState action, V view) {
        Object key = keyOf(action);
        Registration removed = null;
        synchronized (actions) {
            Map<Object, Registration> ofView = actions.get(view);
            if (ofView != null && ofView.get(key) != null && ofView.get(key).action == action) {
                removed = ofView.remove(key);
                if (ofView.isEmpty()) {
                    actions.remove(view);
                }
            }
        }
        if (removed != null) {
            removed.release();
            fire(key);
        }
    }

    /**
     * @return a menu item performing the action registered under the key for the view
     */
    public Action2 createMenuItem(ActionContext<?> request, V view) {
        return new MenuItem(request, view);
    }

    /**
     * @return a control performing the value action registered under the key for the view
     */
    public <T> ActionGroup<T> createValueControl(GenericActionContext<T, ?> request, V view) {
        return new ValueControl<T>(request, view);
    }

    /**
     * @return the views whose actions serve the requests of the given view, the first that has the action serving
     * it; here the view itself
     */
    protected List<V> targets(V view) {
        return Collections.singletonList(view);
    }

    /**
     * Tells the listeners of every menu item and control that their action may have changed (the view serving
     * them has changed).
     */
    protected void targetChanged() {
        for (Proxy proxy : watched) {
            proxy.fire();
        }
    }

    private void register(Object action, V view) {
        final Object key = keyOf(action);
        Registration registration = new Registration(action, key);
        Registration replaced;
        synchronized (actions) {
            Map<Object, Registration> ofView = actions.get(view);
            if (ofView == null) {
                ofView = new LinkedHashMap<Object, Registration>();
                actions.put(view, ofView);
            }
            replaced = ofView.put(key, registration);
        }
        if (replaced != null) {
            replaced.release();
        }
        fire(key);
    }

    private static Object keyOf(Object action) {
        if (!(action instanceof ActionDefinition)) {
            throw new IllegalArgumentException("Action " + action + " has no key");
        }
        return ((ActionDefinition<?>) action).getContext();
    }

    private Object find(Object key, V view) {
        synchronized (actions) {
            for (V target : targets(view)) {
                Map<Object, Registration> ofView = actions.get(target);
                Registration registration = ofView == null ? null : ofView.get(key);
                if (registration != null) {
                    return registration.action;
                }
            }
            return null;
        }
    }

    private void fire(Object key) {
        for (Proxy proxy : watched) {
            if (proxy.key.equals(key)) {
                proxy.fire();
            }
        }
    }

    /** One registered action; passes changes of its state on to the menu items of its key. */
    private final class Registration implements ChangeListener3<ActionState> {
        private final Object action;
        private final Object key;

        private Registration(Object action, Object key) {
            this.action = action;
            this.key = key;
            if (action instanceof ActionState) {
                ((ActionState) action).addListener(this);
            }
        }

        @Override
        public void onChange(ActionState source) {
            fire(key);
        }

        private void release() {
            if (action instanceof ActionState) {
                ((ActionState) action).removeListener(this);
            }
        }
    }

    /** A menu item or control: finds its action each time it is used. */
    private abstract class Proxy implements ActionState {
        private final Object key;
        private final V view;
        private final List<ChangeListener3<ActionState>> listeners =
            new CopyOnWriteArrayList<ChangeListener3<ActionState>>();

        private Proxy(Object key, V view) {
            this.key = key;
            this.view = view;
        }

        protected Object action() {
            return find(key, view);
        }

        @Override
        public boolean isEnabled(String source) {
            Object action = action();
            if (action instanceof Action2) {
                return ((Action2) action).isEnabled(source);
            }
            return action instanceof ActionState && ((ActionState) action).isEnabled(source);
        }

        @Override
        public String getLabel() {
            Object action = action();
            return action instanceof ActionState ? ((ActionState) action).getLabel() : null;
        }

        @Override
        public void addListener(ChangeListener3<ActionState> listener) {
            listeners.add(listener);
            if (!watched.contains(this)) {
                watched.add(this);
            }
        }

        @Override
        public void removeListener(ChangeListener3<ActionState> listener) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                watched.remove(this);
            }
        }

        private void fire() {
            for (ChangeListener3<ActionState> listener : listeners) {
                listener.onChange(this);
            }
        }

        @Override
        public String toString() {
            return String.valueOf(key);
        }
    }

    private final class MenuItem extends Proxy implements Action2 {
        private MenuItem(ActionContext<?> request, V view) {
            super(request, view);
        }

        @Override
        public void run() throws Exception {
            Object action = action();
            if (action instanceof Action2) {
                ((Action2) action).run();
            }
        }

        @Override
        public void perform(String source) {
            Object action = action();
            if (action instanceof Action2) {
                ((Action2) action).perform(source);
            }
        }
    }

    private final class ValueControl<T> extends Proxy implements ActionGroup<T> {
        private ValueControl(GenericActionContext<T, ?> request, V view) {
            super(request, view);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void perform(T value, String source) {
            Object action = action();
            if (action instanceof ActionGroup) {
                ((ActionGroup<T>) action).perform(value, source);
            }
        }
    }
}
