package viewer.display;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of a source of events.
 *
 * @param <S> the type of the source
 * @param <E> the type of the events
 */
public class ListenerRegistry<S, E> {

    private final List<ChangeListener4<S, E>> listeners = new CopyOnWriteArrayList<ChangeListener4<S, E>>();

    public void addListener(ChangeListener4<S, E> listener) {
        listeners.add(listener);
    }

    public void removeListener(ChangeListener4<S, E> listener) {
        listeners.remove(listener);
    }

    public void fireEvent(S source, E event) {
        for (ChangeListener4<S, E> listener : listeners) {
            listener.changed(source, event);
        }
    }

    /**
     * Drops all listeners.
     */
    public void destroy() {
        listeners.clear();
    }
}
