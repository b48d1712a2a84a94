package viewer.display;

/**
 * Receives a state: set to a value, or reset when there is none.
 *
 * @param <T> the type of the state
 */
public interface BooleanState<T> {

    void set(T value);

    void reset();
}
