package viewer.display;

/**
 * The items visible in a view: set by the view, observed by the others.
 *
 * @param <T> the type of the item keys
 */
public interface VisibilityModel<T> extends VisibilityState<T>, VisibilityObservable<T> {
}
