package viewer.display;

/**
 * Listener told that a source changed.
 *
 * @param <T> the type of the source
 */
public interface Listener<T> extends ChangeListener3<T> {
}
