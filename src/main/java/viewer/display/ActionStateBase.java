package viewer.display;

import com.quatetix.mscope.common.Destroyable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the action conditions: keeps the listeners and tells them when the state changed. A subclass decides
 * through {@link #isEnabled()} (for every action) and {@link #isEnabled(ActionContext, String)} (per action and
 * source), and calls {@link #fireStateChanged()} when either may have changed.
 */
public abstract class ActionStateBase implements ActionModifier, Destroyable {

    private final List<ChangeListener3<ActionModifier>> listeners =
        new CopyOnWriteArrayList<ChangeListener3<ActionModifier>>();

    /**
     * @return whether this condition holds at all; true unless a subclass says otherwise
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * @param context the key of the action asked for
     * @param source  who asks for it
     * @return whether the action may be performed for that source; true unless a subclass says otherwise
     */
    protected boolean isEnabled(ActionContext<?> context, String source) {
        return true;
    }

    @Override
    public final boolean allows(ActionContext<?> action, String source) {
        return isEnabled() && isEnabled(action, source);
    }

    @Override
    public void addListener(ChangeListener3<ActionModifier> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ChangeListener3<ActionModifier> listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners that the state of this condition may have changed.
     */
    protected void fireStateChanged() {
        for (ChangeListener3<ActionModifier> listener : listeners) {
            listener.onChange(this);
        }
    }

    /**
     * Drops the listeners; subclasses release their own sources first and then call this.
     */
    @Override
    public void destroy() {
        listeners.clear();
    }
}
