package com.quatetix.mscope.common.execution;

/**
 * Receives the results of an execution.
 *
 * @param <T> the type of the results
 */
public interface ResultSink<T> {

    /**
     * @param result one result of the execution
     */
    void onResult(T result);
}
