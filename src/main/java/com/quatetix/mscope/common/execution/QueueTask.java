package com.quatetix.mscope.common.execution;

/**
 * An {@link Executable} that is enqueued, with its input, on a serial task queue.
 *
 * @param <T> the type of the input
 */
public interface QueueTask<T> extends Executable<T> {
}
