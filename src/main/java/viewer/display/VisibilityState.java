package viewer.display;

/**
 * The items visible in a view, as the view last reported them.
 *
 * @param <T> the type of the item keys
 */
public interface VisibilityState<T> extends VisibilityObservable<T> {
}
