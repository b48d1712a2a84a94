package viewer.display;

/**
 * A handle on an observable state that its holder sets and resets.
 *
 * @param <T> the type of the state
 */
public interface ValueHandle<T> extends ObservableState<T> {
}
