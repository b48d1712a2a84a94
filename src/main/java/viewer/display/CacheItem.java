package viewer.display;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The base of a cache entry that holds one model for its key, and counts the users that have acquired the model.
 *
 * @param <K> the type of the key
 * @param <V> the type of the model
 */
@SuppressWarnings("rawtypes")
public abstract class CacheItem<K, V> implements CacheReference {

    private final K key;
    private final AtomicInteger users = new AtomicInteger();

    protected CacheItem(K key) {
        this.key = key;
    }

    @Override
    public K getKey() {
        return key;
    }

    @Override
    public abstract V getModel();

    /**
     * @return the model itself
     */
    @Override
    public V getState() {
        return getModel();
    }

    /**
     * Counts one more user of the model.
     *
     * @return the model
     */
    public V acquireValue() {
        users.incrementAndGet();
        return getModel();
    }

    /**
     * Counts one user less of the model.
     *
     * @return the model
     */
    public V releaseValue() {
        users.decrementAndGet();
        return getModel();
    }

    /**
     * @return whether a user holds the model
     */
    @Override
    public boolean isActive() {
        return users.get() > 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean hasTileMatching(ModelPredicate predicate) {
        return predicate.accepts(getModel());
    }
}
