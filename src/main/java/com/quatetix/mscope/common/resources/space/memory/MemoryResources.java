package com.quatetix.mscope.common.resources.space.memory;

import com.quatetix.mscope.common.resources.space.ResourceSpaceManager;

/**
 * The memory of the Java heap as a resource space: images, caches and exports reserve the memory they are
 * about to use, so that they stay within the maximum heap size.
 */
public class MemoryResources extends ResourceSpaceManager {

    private static final MemoryResources INSTANCE = new MemoryResources(Runtime.getRuntime().maxMemory());

    MemoryResources(long capacity) {
        super(capacity);
    }

    /**
     * @return the heap memory space of this Java runtime
     */
    public static MemoryResources getInstance() {
        return INSTANCE;
    }

    /**
     * @return the maximum heap size, in bytes
     */
    public long getTotalMemory() {
        return getCapacity();
    }
}
