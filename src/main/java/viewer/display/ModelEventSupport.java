package viewer.display;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;

/**
 * Base of the models that tell their change listeners how they changed (reset, loading, complete ...).
 *
 * @param <L> the type of the change listeners
 */
public abstract class ModelEventSupport<L> implements Destroyable {

    private final Notifiers.Notifier<L, ?> notifier;
    private final List<L> listeners = new CopyOnWriteArrayList<L>();

    /**
     * @param notifier delivers the events to a listener
     */
    protected ModelEventSupport(Notifiers.Notifier<L, ?> notifier) {
        this.notifier = notifier;
    }

    public void addChangeListener(L listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(L listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners that this model changed in the given ways.
     */
    protected void fireEvent(NewModelChangeEventType... types) {
        Notifiers.deliver(notifier, listeners, this, types);
    }

    /**
     * Drops the listeners.
     */
    @Override
    public void destroy() {
        listeners.clear();
    }
}
