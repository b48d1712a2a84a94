package viewer.display;

/**
 * A state that is set or reset by one side and observed by the other (a saved viewer state, an edge offset ...).
 *
 * @param <T> the type of the state
 */
public interface ObservableState<T> extends BooleanState<T>, ObservableValue<T> {
}
