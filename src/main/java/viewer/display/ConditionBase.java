package viewer.display;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.quatetix.mscope.common.Destroyable;

/**
 * A condition on derived boolean state parameters (tracing needs a slide of a fine enough resolution, ...): it
 * tells which of them it holds false, and tells its listeners when that may have changed.
 *
 * @param <P> the parameter family
 */
public abstract class ConditionBase<P> implements Destroyable {

    private final List<ChangeListener3<ConditionBase<P>>> listeners =
        new CopyOnWriteArrayList<ChangeListener3<ConditionBase<P>>>();

    /**
     * @return whether this condition holds the derived parameter false now
     */
    public abstract boolean isOutOfTolerance(ParameterKey<Boolean, P> key);

    public void addListener(ChangeListener3<ConditionBase<P>> listener) {
        listeners.add(listener);
    }

    public void removeListener(ChangeListener3<ConditionBase<P>> listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners that the condition may have changed.
     */
    protected void fireChanged() {
        for (ChangeListener3<ConditionBase<P>> listener : listeners) {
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
