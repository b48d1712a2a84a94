package com.quatetix.mscope.common.resources.space;

import org.apache.log4j.Logger;

/**
 * A resource space of a fixed capacity that accounts for the reservations made in it.
 */
public class ResourceSpaceManager implements ResourceSpace {

    private static final Logger LOG = Logger.getLogger(ResourceSpaceManager.class);

    private final long capacity;
    private long reserved;

    public ResourceSpaceManager(long capacity) {
        this.capacity = capacity;
    }

    @Override
    public synchronized Allocation allocate(long amount) {
        if (amount < 0) {
            throw new IllegalArgumentException("Negative amount: " + amount);
        }
        long available = capacity - reserved;
        if (amount > available) {
            throw new IllegalStateException("Cannot reserve " + amount + " bytes, " + available + " of "
                    + capacity + " available");
        }
        reserved += amount;
        if (LOG.isDebugEnabled()) {
            LOG.debug("Reserved " + amount + " bytes, " + (capacity - reserved) + " available");
        }
        return new Allocation(this, amount);
    }

    @Override
    public synchronized void release(Allocation allocation) {
        if (allocation != null && allocation.release(this)) {
            reserved -= allocation.getSize();
        }
    }

    @Override
    public synchronized long getAvailableBytes() {
        return capacity - reserved;
    }

    /**
     * @return the capacity of the space
     */
    protected long getCapacity() {
        return capacity;
    }
}
