package com.quatetix.mscope.common.execution;

import com.quatetix.mscope.common.http.DownloadException;

/**
 * Reads its input as a stream and hands each partial result to a sink as soon as it is read.
 *
 * @param <I> the type of the input
 * @param <R> the type of the partial results
 */
public interface StreamingTask<I, R> {

    /**
     * @param input the input to stream
     * @param sink  receives every partial result, in order
     * @throws DownloadException when reading the input fails
     */
    void stream(I input, ResultSink<R> sink) throws DownloadException;
}
