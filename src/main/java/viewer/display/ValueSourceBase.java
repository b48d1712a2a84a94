package viewer.display;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;

/**
 * An observable value computed from a source of change events (the visibility of a sidebar from its selection
 * group ...): a subclass computes the value in {@link #computeValue()}; after each change of the source the
 * listeners are told of the value if it differs from the one they were told last.
 *
 * @param <T> the type of the value
 */
public abstract class ValueSourceBase<T> implements ObservableValue<T>, Destroyable {

    private final List<ChangeListener4<ObservableValue<T>, T>> listeners =
        new CopyOnWriteArrayList<ChangeListener4<ObservableValue<T>, T>>();
    private final ActionResult subscription;
    private boolean told;
    private T lastValue;

    public <S> ValueSourceBase(final ListenerSource<ChangeListener3<S>> source) {
        final ChangeListener3<S> sourceListener = new ChangeListener3<S>() {
            @Override
            public void onChange(S changed) {
                sourceChanged();
            }
        };
        source.addListener(sourceListener);
        subscription = new ActionResult() {
            @Override
            public void deactivate() {
                source.removeListener(sourceListener);
            }
        };
    }

    /**
     * @return the value as the source now gives it
     */
    protected abstract T computeValue();

    @Override
    public T getValue() {
        return computeValue();
    }

    private void sourceChanged() {
        T value = computeValue();
        synchronized (this) {
            if (told && (lastValue == value || (lastValue != null && lastValue.equals(value)))) {
                return;
            }
            told = true;
            lastValue = value;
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

    @Override
    public void destroy() {
        subscription.deactivate();
        listeners.clear();
    }
}
