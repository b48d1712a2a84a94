package com.quatetix.mscope.common;

/**
 * Builds an object from the parts set on it.
 *
 * @param <T> the type of the object built
 */
public interface Builder<T> {

    /**
     * @return the object made of the parts set so far
     */
    T build();
}
