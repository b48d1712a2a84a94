package com.quatetix.mscope.common.cache;

import java.util.Set;

/**
 * A change of a cache: entries were added to it or removed from it.
 *
 * @param <K> the type of the cache keys
 */
public interface CacheEvent<K> {

    /** What happened to the entries of the event. */
    enum EVENT_TYPE {
        /** The entries were stored in the cache. */
        ADD,
        /** The entries were removed from the cache (evicted or cleared). */
        REMOVE
    }

    EVENT_TYPE getType();

    /**
     * @return the keys of the entries concerned
     */
    Set<? extends K> getKeys();

    /**
     * @return the space (bytes) that the cache occupies after the change
     */
    long getSpace();
}
