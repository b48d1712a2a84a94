package viewer.display;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.quatetix.mscope.common.Destroyable;

/**
 * Base of the sources of events: keeps the listeners and delivers each event to them.
 *
 * @param <S> the type of the source
 * @param <E> the type of the events
 */
public abstract class EventSourceBase<S, E> implements Destroyable {

    private final List<ChangeListener4<S, E>> listeners = new CopyOnWriteArrayList<ChangeListener4<S, E>>();

    public void addListener(ChangeListener4<S, E> listener) {
        listeners.add(listener);
    }

    public void removeListener(ChangeListener4<S, E> listener) {
        listeners.remove(listener);
    }

    protected void fire(S source, E event) {
        for (ChangeListener4<S, E> listener : listeners) {
            listener.changed(source, event);
        }
    }

    @Override
    public void destroy() {
        listeners.clear();
    }
}
