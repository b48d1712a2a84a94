package viewer.display;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.quatetix.mscope.common.Destroyable;

/**
 * Base of the observable models: a subclass calls {@link #notifyChanged()} when its state changed and the
 * listeners get the current {@link #getValue()}, which is the model itself unless a subclass derives a value.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseModel implements ObservableValue, Destroyable {

    private final List<ChangeListener4> listeners = new CopyOnWriteArrayList<ChangeListener4>();

    @Override
    public Object getValue() {
        return this;
    }

    @Override
    public void addListener(ChangeListener4 listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ChangeListener4 listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners that the state of this model changed.
     */
    protected void notifyChanged() {
        Object value = getValue();
        for (ChangeListener4 listener : listeners) {
            listener.changed(this, value);
        }
    }

    @Override
    public void destroy() {
        listeners.clear();
    }
}
