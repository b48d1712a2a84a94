package viewer.display;

/**
 * The items visible in a view, observed by the ones that load or paint them.
 *
 * @param <T> the type of the item keys
 */
public interface VisibilityObservable<T> extends ObservableValue<Iterable<T>> {
}
