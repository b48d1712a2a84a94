package com.quatetix.mscope.common.execution;

/**
 * An execution whose result is the conversion of one input.
 *
 * @param <I> the type of the input
 * @param <R> the type of the result
 */
public class ConversionExecutable<I, R> extends ProcessExecutable<R> {

    private final ResultConverter<I, R> converter;
    private final I input;

    public ConversionExecutable(ResultConverter<I, R> converter, I input) {
        this.converter = converter;
        this.input = input;
    }

    @Override
    protected R execute() throws Exception {
        return converter.convert(input);
    }
}
