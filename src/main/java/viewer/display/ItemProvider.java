package viewer.display;

/**
 * An observable list of items (the media of a filtered media set, for example), read by position.
 *
 * @param <T> the type of the items
 */
public interface ItemProvider<T> extends ObservableValue<Iterable<T>>, ComponentProvider<T> {

    /**
     * @return the item at the position, or the default value when there is none there
     */
    T getAt(int index, T defaultValue);

    /**
     * @return the number of items
     */
    int size();
}
