package viewer.display;

/**
 * Base of a value listener whose subclass handles each new value in {@link #onValueChanged}.
 *
 * @param <T> the type of the value
 */
public abstract class SimpleValueListener<T> implements ValueListener<T> {

    @Override
    public final void valueChanged(ObservableValue<T> source, T newValue) {
        onValueChanged(source, newValue);
    }

    /**
     * Declared in the class (not only by {@link ValueListener}'s default) so that raw subclasses implement it too.
     */
    @Override
    public final void changed(ObservableValue<T> source, T newValue) {
        onValueChanged(source, newValue);
    }

    /**
     * Called with each new value of the source.
     */
    protected abstract void onValueChanged(ObservableValue<T> source, T value);
}
