package com.quatetix.mscope.common.cache;

/**
 * A value kept in a cache, which knows the memory it occupies.
 */
public interface CacheValue {

    /**
     * @return the memory the value occupies, in bytes
     */
    long getSizeInBytes();
}
