package com.quatetix.mscope.common;

/**
 * Creates arrays of a given element type (which generic code cannot do itself).
 *
 * @param <A> the array type
 * @param <I> the type of the size argument
 */
public interface ArrayFactory<A, I> {

    /**
     * @param size the length of the new array
     * @return a new array of that length
     */
    A create(I size);
}
