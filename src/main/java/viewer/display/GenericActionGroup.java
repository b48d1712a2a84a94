package viewer.display;

import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;

import org.apache.log4j.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A value action of an action set: creates its task for the value through an {@link ActionFactory} and runs it
 * when every attached {@link ActionModifier} allows it. Its listeners are told when a modifier changed.
 *
 * @param <T> the type of the action value
 * @param <A> the enum of the actions of a component
 */
public class GenericActionGroup<T, A> extends ActionEntry<A> implements ActionGroup<T> {

    private static final Logger LOG = Logger.getLogger(GenericActionGroup.class);

    private final ActionFactory<T> factory;
    private final ActionModifier[] modifiers;
    private final List<ChangeListener3<ActionState>> listeners = new CopyOnWriteArrayList<ChangeListener3<ActionState>>();

    /** Passes a change of a modifier on to the listeners of this action. */
    private final ChangeListener3<ActionModifier> modifierListener = new ChangeListener3<ActionModifier>() {
        @Override
        public void onChange(ActionModifier source) {
            for (ChangeListener3<ActionState> listener : listeners) {
                listener.onChange(GenericActionGroup.this);
            }
        }
    };

    public GenericActionGroup(GenericActionContext<T, A> context, ActionFactory<T> factory,
                              ActionModifier... modifiers) {
        super(context);
        this.factory = factory;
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
     * Performs the action with a value if it is enabled for the source; a failure is logged.
     */
    @Override
    public void perform(T value, String source) {
        if (!isEnabled(source)) {
            return;
        }
        try {
            factory.createAction(value, source).run();
        } catch (Exception e) {
            LOG.error("Action " + this + " failed for " + value, e);
        }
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
            for (ActionModifier modifier : modifiers) {
                modifier.removeListener(modifierListener);
            }
        }
    }
}
