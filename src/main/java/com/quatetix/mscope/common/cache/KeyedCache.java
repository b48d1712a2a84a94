package com.quatetix.mscope.common.cache;

/**
 * Read access to a cache of values by key.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public interface KeyedCache<K, V> {

    boolean contains(K key);

    /**
     * @return the value cached under the key, or null when it is not cached
     */
    V get(K key);
}
