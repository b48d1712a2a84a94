package viewer.display;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.quatetix.mscope.common.Destroyable;

/**
 * The listeners of a source, told all at once that the source changed.
 *
 * @param <T> the type of the source
 */
public class ObserverList<T> implements Destroyable {

    private final List<ChangeListener3<T>> listeners = new CopyOnWriteArrayList<ChangeListener3<T>>();

    public void add(ChangeListener3<T> listener) {
        listeners.add(listener);
    }

    public void remove(ChangeListener3<T> listener) {
        listeners.remove(listener);
    }

    public void fireChanged(T source) {
        for (ChangeListener3<T> listener : listeners) {
            listener.onChange(source);
        }
    }

    @Override
    public void destroy() {
        listeners.clear();
    }
}
