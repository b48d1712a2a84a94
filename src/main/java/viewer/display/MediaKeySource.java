package viewer.display;

/**
 * Observable keys of media (or media set items), such as the entries of a filtered media set.
 *
 * @param <T> the type of the keys
 */
public interface MediaKeySource<T> extends ObservableItems<T> {
}
