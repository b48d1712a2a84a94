package viewer.display;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;

/**
 * Base of the view models that tell their handlers how they changed.
 *
 * @param <H> the type of the handlers
 */
public abstract class ObservableBase<H> implements Observable2<H>, Destroyable {

    private final Notifiers.Notifier<H, ?> notifier;
    private final List<H> handlers = new CopyOnWriteArrayList<H>();

    /**
     * @param notifier delivers the events to a handler
     */
    protected ObservableBase(Notifiers.Notifier<H, ?> notifier) {
        this.notifier = notifier;
    }

    @Override
    public void addListener(H handler) {
        handlers.add(handler);
    }

    @Override
    public void removeListener(H handler) {
        handlers.remove(handler);
    }

    /**
     * Tells the handlers that this model changed in the given ways.
     */
    protected void notifyHandlers(NewModelChangeEventType... types) {
        Notifiers.deliver(notifier, handlers, this, types);
    }

    /**
     * Drops the handlers.
     */
    @Override
    public void destroy() {
        handlers.clear();
    }
}
