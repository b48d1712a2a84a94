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
    default T getAt(int index, T defaultValue) {
        Iterable<T> items = getValue();
        if (items != null && index >= 0) {
            int position = 0;
            for (T item : items) {
                if (position++ == index) {
                    return item;
                }
            }
        }
        return defaultValue;
    }

    /**
     * @return the number of items
     */
    default int size() {
        Iterable<T> items = getValue();
        int count = 0;
        if (items != null) {
            for (T ignored : items) {
                count++;
            }
        }
        return count;
    }
}
