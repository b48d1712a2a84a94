package com.quatetix.mscope.common;

/**
 * Converts a value into another.
 *
 * @param <I> the type of the input
 * @param <O> the type of the output
 */
public interface Converter<I, O> {

    O convert(I input);
}
