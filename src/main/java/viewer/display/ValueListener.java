package viewer.display;

/**
 * Listener of an {@link ObservableValue}: told the source and its new value after each change.
 *
 * @param <T> the type of the value
 */
public interface ValueListener<T> extends ChangeListener4<ObservableValue<T>, T> {

    void valueChanged(ObservableValue<T> source, T newValue);

    @Override
    default void changed(ObservableValue<T> source, T newValue) {
        valueChanged(source, newValue);
    }
}
