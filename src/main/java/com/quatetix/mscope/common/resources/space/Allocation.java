package com.quatetix.mscope.common.resources.space;

/**
 * An amount of a resource reserved in a {@link ResourceSpace}, held until it is released there.
 */
public final class Allocation {

    private final ResourceSpace space;
    private final long size;
    private boolean released;

    Allocation(ResourceSpace space, long size) {
        this.space = space;
        this.size = size;
    }

    /**
     * @return the amount reserved
     */
    public long getSize() {
        return size;
    }

    /**
     * Marks the allocation as given back to its space.
     *
     * @return false when it was released before, or belongs to another space
     */
    synchronized boolean release(ResourceSpace from) {
        if (released || from != space) {
            return false;
        }
        released = true;
        return true;
    }

    @Override
    public String toString() {
        return "Allocation[" + size + (released ? ", released]" : "]");
    }
}
