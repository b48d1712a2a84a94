package com.quatetix.mscope.common;

/**
 * Tells which items to keep.
 *
 * @param <T> the type of the items
 */
public interface ItemFilter<T> {

    /**
     * @return whether the item passes the filter
     */
    boolean test(T item);
}
