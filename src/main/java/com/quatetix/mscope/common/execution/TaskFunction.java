package com.quatetix.mscope.common.execution;

/**
 * An {@link Executable} that a task queue runs on the input it was submitted with
 * (see {@link ExecutionTask}).
 *
 * @param <T> the type of the input
 */
public interface TaskFunction<T> extends Executable<T> {
}
