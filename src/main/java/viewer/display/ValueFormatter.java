package viewer.display;

/**
 * Formats values as text.
 *
 * @param <T> the type of the values
 */
public interface ValueFormatter<T> {

    String format(T value);
}
