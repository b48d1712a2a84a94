package com.quatetix.mscope.common.cache.eviction;

/**
 * Tells which cache entries may be evicted.
 *
 * @param <K> the type of the cache keys
 */
public interface EvictionFilter<K> {

    /**
     * @return whether the entry of the key may be removed from the cache
     */
    boolean isEvictable(K key);

    /**
     * Lets go of whatever the filter refers to; it is not used afterwards.
     */
    void clear();
}
