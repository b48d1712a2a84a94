package viewer.display;

/**
 * Keeps a value between uses (the last directory of a file chooser, ...).
 *
 * @param <T> the type of the value
 */
public interface ValueStore<T> {

    T getValue();

    void setValue(T value);
}
