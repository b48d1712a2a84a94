package com.quatetix.mscope.common.resources.space;

/**
 * A limited amount of a resource (memory) from which users reserve what they are about to use.
 */
public interface ResourceSpace {

    /**
     * Reserves an amount of the resource.
     *
     * @param amount the amount needed
     * @return the reservation, to be released when the resource is no longer used
     * @throws IllegalStateException when less than the amount is available
     */
    Allocation allocate(long amount);

    /**
     * Gives a reservation back; releasing it again has no effect.
     */
    void release(Allocation allocation);

    /**
     * @return the amount not reserved
     */
    long getAvailableBytes();
}
