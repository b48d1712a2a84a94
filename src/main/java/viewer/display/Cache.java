package viewer.display;

/**
 * A cache of models by key: a user takes the model of a key, and gives it back when no longer using it.
 *
 * @param <K> the type of the keys
 * @param <M> the type of the models
 */
public interface Cache<K, M> {

    /**
     * Takes the model of the key, making it when the cache does not hold it yet.
     */
    M get(K key);

    /**
     * Gives back a model taken with {@link #get}; the cache drops it when no user holds it any more.
     */
    void release(M model);
}
