package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The actions of a view that serves its requests through its active slide (the viewer's toolbar, keys and menus
 * perform the actions of the active page): each action finds the action of its key in the current set each time it
 * is used, and tells its listeners when the set or the state of that action changes.
 *
 * @param <A> the enum of the actions of a component
 */
class ActiveActionSet<A> extends ActionSet<A> {

    private final Holder<ActionSet<A>> current;
    private final Map<ActionContext<A>, ActiveAction> actions = new HashMap<ActionContext<A>, ActiveAction>();

    ActiveActionSet(Holder<ActionSet<A>> current) {
        // the sets it follows are released by their owners
        super(Destroyable.NONE);
        this.current = current;
    }

    @Override
    public Action2 getAction(ActionContext<A> context) {
        // the current set refuses a key it does not hold, or holds as a value action
        current.get().getAction(context);
        return (Action2) active(context, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> ActionGroup<T> getAction(GenericActionContext<T, A> context) {
        current.get().getAction(context);
        return (ActionGroup<T>) active(context, true);
    }

    /*
     * No lock of this set or of an action is held while the current set is asked for: its holder takes its own lock
     * (SlideValueProperty), which it holds while it retargets these actions.
     */
    private synchronized ActiveAction active(ActionContext<A> context, boolean group) {
        ActiveAction action = actions.get(context);
        if (action == null) {
            action = group ? new ActiveGroup<Object>(context) : new ActiveSimpleAction(context);
            actions.put(context, action);
        }
        return action;
    }

    /**
     * Tells the listeners of each action that its action may now be another one.
     */
    void retarget() {
        List<ActiveAction> all;
        synchronized (this) {
            all = new ArrayList<ActiveAction>(actions.values());
        }
        for (ActiveAction action : all) {
            action.retarget();
        }
    }

    /** An action of a key that the current set performs. */
    private abstract class ActiveAction implements ActionState, ChangeListener3<ActionState> {
        final ActionContext<A> context;
        private final List<ChangeListener3<ActionState>> listeners = new CopyOnWriteArrayList<ChangeListener3<ActionState>>();
        private Object followed;

        ActiveAction(ActionContext<A> context) {
            this.context = context;
        }

        abstract Object target();

        @Override
        public boolean isEnabled(String source) {
            Object target = target();
            return target instanceof Action2 ? ((Action2) target).isEnabled(source) : ((ActionState) target).isEnabled(source);
        }

        @Override
        public String getLabel() {
            Object target = target();
            return target instanceof ActionState ? ((ActionState) target).getLabel() : null;
        }

        @Override
        public void addListener(ChangeListener3<ActionState> listener) {
            Object target = target();
            synchronized (this) {
                if (listeners.isEmpty()) {
                    follow(target);
                }
                listeners.add(listener);
            }
        }

        @Override
        public synchronized void removeListener(ChangeListener3<ActionState> listener) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                follow(null);
            }
        }

        private void follow(Object target) {
            if (followed instanceof ActionState) {
                ((ActionState) followed).removeListener(this);
            }
            followed = target;
            if (target instanceof ActionState) {
                ((ActionState) target).addListener(this);
            }
        }

        void retarget() {
            Object target = target();
            synchronized (this) {
                if (listeners.isEmpty()) {
                    return;
                }
                follow(target);
            }
            onChange(this);
        }

        @Override
        public void onChange(ActionState source) {
            for (ChangeListener3<ActionState> listener : listeners) {
                listener.onChange(this);
            }
        }
    }

    private final class ActiveSimpleAction extends ActiveAction implements Action2 {
        ActiveSimpleAction(ActionContext<A> context) {
            super(context);
        }

        @Override
        Object target() {
            return current.get().getAction(context);
        }

        @Override
        public void run() throws Exception {
            ((Action2) target()).run();
        }

        @Override
        public void perform(String source) {
            ((Action2) target()).perform(source);
        }
    }

    private final class ActiveGroup<T> extends ActiveAction implements ActionGroup<T> {
        ActiveGroup(ActionContext<A> context) {
            super(context);
        }

        @Override
        @SuppressWarnings("unchecked")
        Object target() {
            return current.get().getAction((GenericActionContext<T, A>) context);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void perform(T value, String source) {
            ((ActionGroup<T>) target()).perform(value, source);
        }
    }
}
