package viewer.display;

import com.quatetix.mscope.common.Destroyable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A value computed from another observable value: it follows the source and tells its listeners whenever the
 * converted value changes.
 *
 * @param <T> the type of the converted value
 * @param <S> the type of the source value
 */
public abstract class Converter<T, S> implements ObservableValue<T>, Destroyable {

    private final ObservableValue<S> source;
    private final List<ChangeListener4<ObservableValue<T>, T>> listeners =
        new CopyOnWriteArrayList<ChangeListener4<ObservableValue<T>, T>>();
    private final ValueListener<S> sourceListener = new ValueListener<S>() {
        @Override
        public void valueChanged(ObservableValue<S> changed, S newValue) {
            update(convert(newValue));
        }
    };
    private T last;
    private boolean converted;

    protected Converter(ObservableValue<S> source) {
        this.source = source;
        source.addListener(sourceListener);
    }

    /**
     * @return the value converted from a value of the source
     */
    protected abstract T convert(S value);

    @Override
    public T getValue() {
        return convert(source.getValue());
    }

    private void update(T value) {
        synchronized (this) {
            if (converted && (last == value || (last != null && last.equals(value)))) {
                return;
            }
            converted = true;
            last = value;
        }
        for (ChangeListener4<ObservableValue<T>, T> listener : listeners) {
            listener.changed(this, value);
        }
    }

    @Override
    public void addListener(ChangeListener4<ObservableValue<T>, T> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ChangeListener4<ObservableValue<T>, T> listener) {
        listeners.remove(listener);
    }

    /**
     * Stops following the source.
     */
    @Override
    public void destroy() {
        source.removeListener(sourceListener);
        listeners.clear();
    }
}
