package viewer.display;

/**
 * Base of the value listeners that handle a change in a protected method of their own, for any type of value.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class ValueListenerAdapter implements ValueListener {

    @Override
    public final void valueChanged(ObservableValue source, Object newValue) {
        handleValueChanged(source, newValue);
    }

    @Override
    public final void changed(Object source, Object newValue) {
        handleValueChanged((ObservableValue) source, newValue);
    }

    protected abstract void handleValueChanged(ObservableValue source, Object newValue);
}
