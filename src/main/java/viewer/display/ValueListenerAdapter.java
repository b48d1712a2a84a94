package viewer.display;

/**
 * Base of the value listeners that handle a change in a protected method of their own.
 *
 * @param <T> the type of the value
 */
public abstract class ValueListenerAdapter<T> implements ValueListener<T> {

    @Override
    public final void valueChanged(ObservableValue<T> source, T newValue) {
        handleValueChanged(source, newValue);
    }

    protected abstract void handleValueChanged(ObservableValue<T> source, T newValue);
}
