package viewer.display;

/**
 * A reference to an observable state, shared by the one that sets it and the ones that watch it.
 *
 * @param <T> the type of the state
 */
public interface ValueRef<T> extends ObservableState<T> {
}
