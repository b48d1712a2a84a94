package viewer.display;

/**
 * Observable keys of media (or media set items), such as the entries of a filtered media set.
 *
 * @param <T> the type of the keys
 */
public interface MediaKeySource<T> extends ObservableItems<T>, ItemProvider<T> {

    /**
     * @return whether the key is among the current keys
     */
    default boolean contains(T key) {
        Iterable<T> keys = getValue();
        if (keys != null) {
            for (T item : keys) {
                if (item.equals(key)) {
                    return true;
                }
            }
        }
        return false;
    }
}
