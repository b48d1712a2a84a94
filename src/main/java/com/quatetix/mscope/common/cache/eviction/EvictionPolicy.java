package com.quatetix.mscope.common.cache.eviction;

import com.quatetix.mscope.common.Destroyable;

import java.util.List;

/**
 * Chooses the entries that a cache gives up when it needs space.
 *
 * @param <K> the type of the cache keys
 */
public interface EvictionPolicy<K> extends Destroyable {

    /**
     * @param keys the keys of the cache, the least recently used first
     * @return the keys that may be evicted, in the order they are to go
     */
    List<K> selectEvictions(List<K> keys);
}
