package com.quatetix.mscope.common.execution;

/**
 * Converts an input into a result (loads, downloads, decodes ...).
 *
 * @param <I> the type of the input
 * @param <R> the type of the result
 */
public interface ResultConverter<I, R> {

    /**
     * @param input the input
     * @return the result of the conversion
     * @throws Exception when the conversion fails
     */
    R convert(I input) throws Exception;
}
