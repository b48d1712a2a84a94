package viewer.display;

/**
 * Holds a value that can be read at any time.
 *
 * @param <T> the type of the value
 */
public interface Holder<T> {

    T get();
}
