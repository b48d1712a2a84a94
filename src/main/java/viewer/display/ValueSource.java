package viewer.display;

/**
 * An observable value that can also be set; setting a different value notifies the listeners.
 *
 * @param <T> the type of the value
 */
public interface ValueSource<T> extends ObservableValue<T> {

    void set(T value);
}
