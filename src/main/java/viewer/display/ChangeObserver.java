package viewer.display;

/**
 * Observer told that a source changed.
 *
 * @param <T> the type of the source
 */
public interface ChangeObserver<T> extends ChangeListener3<T> {
}
