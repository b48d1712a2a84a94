package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the actions that perform something: enabled while every attached {@link ActionModifier} allows them,
 * with listeners told when a modifier (or the subclass, through {@link #refresh()}) says the state changed.
 *
 * @param <A> the enum of the actions of a component
 */
abstract class ConditionalAction<A> extends ActionEntry<A> implements ActionState, Destroyable {

    private final ActionModifier[] modifiers;
    private final List<ChangeListener3<ActionState>> listeners = new CopyOnWriteArrayList<ChangeListener3<ActionState>>();

    /** Passes a change of a modifier on to the listeners of this action. */
    private final ChangeListener3<ActionModifier> modifierListener = new ChangeListener3<ActionModifier>() {
        @Override
        public void onChange(ActionModifier source) {
            refresh();
        }
    };

    ConditionalAction(ActionContext<A> context, ActionModifier... modifiers) {
        super(context);
        this.modifiers = modifiers.clone();
    }

    /**
     * @param source who asks for the action
     * @return whether every modifier lets the action be performed for that source
     */
    @Override
    public boolean isEnabled(String source) {
        for (ActionModifier modifier : modifiers) {
            if (!modifier.allows(getContext(), source)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Listens to the modifiers while this action has listeners of its own.
     */
    @Override
    public synchronized void addListener(ChangeListener3<ActionState> listener) {
        if (listeners.isEmpty()) {
            for (ActionModifier modifier : modifiers) {
                modifier.addListener(modifierListener);
            }
        }
        listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(ChangeListener3<ActionState> listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            stopListening();
        }
    }

    /**
     * Tells the listeners that whether the action is enabled may have changed.
     */
    protected void refresh() {
        for (ChangeListener3<ActionState> listener : listeners) {
            listener.onChange(this);
        }
    }

    /**
     * Stops listening to the modifiers and drops the listeners; subclasses release their own sources first and
     * then call this.
     */
    @Override
    public synchronized void destroy() {
        if (!listeners.isEmpty()) {
            stopListening();
        }
        listeners.clear();
    }

    private void stopListening() {
        for (ActionModifier modifier : modifiers) {
            modifier.removeListener(modifierListener);
        }
    }
}
