package com.quatetix.mscope.common.execution;

/**
 * An {@link Executable} handed to an event bus or a queue to run on a given input.
 *
 * @param <T> the type of the input
 */
public interface Task<T> extends Executable<T> {
}
