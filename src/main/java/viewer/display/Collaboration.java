package viewer.display;

import com.quatetix.mscope.common.Destroyable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The say of a collaboration over the actions of an image display: it allows what the modifier of the collaboration
 * component allows (a guest may not navigate on his own, for example), and everything while no collaboration has
 * set a modifier.
 */
public class Collaboration implements ActionModifier, Destroyable {

    private final List<ChangeListener3<ActionModifier>> listeners =
        new CopyOnWriteArrayList<ChangeListener3<ActionModifier>>();
    private final ChangeListener3<ActionModifier> forwarder = new ChangeListener3<ActionModifier>() {
        @Override
        public void onChange(ActionModifier source) {
            fireChanged();
        }
    };
    private ActionModifier modifier;

    /**
     * Makes the collaboration follow a modifier (null: no collaboration).
     */
    public void setActionModifier(ActionModifier newModifier) {
        ActionModifier previous;
        synchronized (this) {
            previous = modifier;
            if (previous == newModifier) {
                return;
            }
            modifier = newModifier;
        }
        if (previous != null) {
            previous.removeListener(forwarder);
        }
        if (newModifier != null) {
            newModifier.addListener(forwarder);
        }
        fireChanged();
    }

    @Override
    public boolean allows(ActionContext<?> action, String source) {
        ActionModifier current;
        synchronized (this) {
            current = modifier;
        }
        return current == null || current.allows(action, source);
    }

    @Override
    public void addListener(ChangeListener3<ActionModifier> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ChangeListener3<ActionModifier> listener) {
        listeners.remove(listener);
    }

    private void fireChanged() {
        for (ChangeListener3<ActionModifier> listener : listeners) {
            listener.onChange(this);
        }
    }

    @Override
    public void destroy() {
        setActionModifier(null);
        listeners.clear();
    }
}
