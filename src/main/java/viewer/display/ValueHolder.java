package viewer.display;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.quatetix.mscope.common.Destroyable;

/**
 * Holds a value and tells its listeners each time it is set to a different value. It can also follow another
 * observable value ({@link #bindTo}), taking over each of its values until {@link #unbind()}.
 *
 * @param <T> the type of the value
 */
public class ValueHolder<T> implements ValueSource<T>, Destroyable {

    private final List<ChangeListener4<ObservableValue<T>, T>> listeners =
        new CopyOnWriteArrayList<ChangeListener4<ObservableValue<T>, T>>();

    private final ValueListener<T> sourceListener = new ValueListener<T>() {
        @Override
        public void valueChanged(ObservableValue<T> source, T newValue) {
            onChanged(source, newValue);
        }
    };

    private volatile T value;
    private ObservableValue<T> source;

    public ValueHolder(T initialValue) {
        this.value = initialValue;
    }

    @Override
    public T get() {
        return value;
    }

    @Override
    public T getValue() {
        return value;
    }

    /**
     * Sets the value; the listeners are told only when it differs from the current one.
     */
    @Override
    public void set(T newValue) {
        synchronized (this) {
            T old = value;
            if (old == newValue || (old != null && old.equals(newValue))) {
                return;
            }
            value = newValue;
        }
        for (ChangeListener4<ObservableValue<T>, T> listener : listeners) {
            listener.changed(this, newValue);
        }
    }

    /**
     * Follows the given value (instead of the one followed so far): takes its current value now and each new one.
     */
    public void bindTo(ObservableValue<T> newSource) {
        synchronized (this) {
            if (source != null) {
                source.removeListener(sourceListener);
            }
            source = newSource;
            newSource.addListener(sourceListener);
        }
        set(newSource.getValue());
    }

    /**
     * Called with each new value of the bound value; takes it over.
     */
    public void onChanged(ObservableValue<T> source, T newValue) {
        set(newValue);
    }

    /**
     * Stops following the bound value; the value held stays as it is.
     */
    public synchronized void unbind() {
        if (source != null) {
            source.removeListener(sourceListener);
            source = null;
        }
    }

    /**
     * @return the value followed, or null
     */
    public synchronized ObservableValue<T> getSource() {
        return source;
    }

    /**
     * Tells the listeners the current value again, for subclasses whose {@link #getValue()} changes other than
     * through {@link #set}.
     */
    protected void notifyChanged() {
        T current = getValue();
        for (ChangeListener4<ObservableValue<T>, T> listener : listeners) {
            listener.changed(this, current);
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

    @Override
    public void destroy() {
        unbind();
        listeners.clear();
    }

    /**
     * A holder whose value never changes.
     */
    public static class Fixed<T> extends ValueHolder<T> {

        public Fixed(T value) {
            super(value);
        }

        @Override
        public void set(T newValue) {
            throw new UnsupportedOperationException("The value of a fixed holder cannot be changed");
        }
    }
}
