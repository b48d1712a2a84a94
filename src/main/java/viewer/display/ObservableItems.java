package viewer.display;

/**
 * Observable items (the items of a media set ...): the value is the current items.
 *
 * @param <T> the type of the items
 */
public interface ObservableItems<T> extends ObservableValue<Iterable<T>> {
}
