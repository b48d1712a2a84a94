package com.quatetix.mscope.common;

/**
 * Maps an input to a result.
 *
 * @param <R> the type of the result
 * @param <I> the type of the input
 */
public interface Mapper<R, I> {

    R apply(I input);
}
