package viewer.display;

/**
 * Listener told that a source changed; it reads the new state from the source itself.
 *
 * @param <T> the type of the source
 */
public interface ChangeListener3<T> {

    void onChange(T source);
}
