package com.quatetix.mscope.common.cache;

/**
 * A cache that downloaded or loaded tiles (or thumbnails) are stored into.
 *
 * @param <K> the type of the keys (tile indexes, media identifiers)
 * @param <V> the type of the values
 */
public interface TileCache<K, V> {

    /**
     * @return whether a value is cached under the key
     */
    boolean contains(K key);

    /**
     * Stores a value under the key.
     *
     * @return the value that was cached under the key before, or null
     */
    V put(K key, V value);
}
