package com.quatetix.mscope.common.cache;

/**
 * Is told of the entries added to or removed from a cache.
 *
 * @param <K> the type of the cache keys
 */
public interface CacheListener<K> {

    void onCacheEvent(CacheEvent<? extends K> event);
}
