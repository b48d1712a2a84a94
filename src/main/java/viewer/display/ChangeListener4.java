package viewer.display;

/**
 * Listener told about a change of a source, with the value or event that goes with the change.
 *
 * @param <S> the type of the source that changed
 * @param <E> the type of the value or event delivered with the change
 */
public interface ChangeListener4<S, E> {

    void changed(S source, E value);
}
