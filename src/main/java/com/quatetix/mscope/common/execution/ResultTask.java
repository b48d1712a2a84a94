package com.quatetix.mscope.common.execution;

/**
 * A task that needs no input and computes one result.
 *
 * @param <R> the type of the result
 */
public interface ResultTask<R> {

    /**
     * @return the result
     * @throws Exception when computing the result fails
     */
    R execute() throws Exception;
}
