package viewer.display;

/**
 * The keys of the media a view shows: set by the view, observed by the ones that load for it.
 *
 * @param <T> the type of the keys
 */
public interface MediaKeyProvider<T> extends VisibilityModel<T> {
}
