package viewer.display;

/**
 * Listener of a {@link MutableValue}.
 *
 * @param <T> the type of the value
 */
public interface MutableValueListener<T> extends ValueListener<T> {
}
