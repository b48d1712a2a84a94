package com.quatetix.mscope.common.execution;

/**
 * A unit of work that is run on an input and may give a result.
 *
 * @param <T> the type of the input
 */
public interface Executable<T> {

    /**
     * How urgently queued work is to be run; {@link #OBSOLETE} work is no longer needed and is dropped.
     */
    enum Priority {
        HIGH_PRIORITY,
        DEFAULT_PRIORITY,
        LOW_PRIORITY,
        OBSOLETE
    }

    /**
     * Runs the work.
     *
     * @param input the input of the work
     * @return the result, or {@code null} for work run for its effects only
     * @throws Exception when the work fails
     */
    Object execute(T input) throws Exception;
}
