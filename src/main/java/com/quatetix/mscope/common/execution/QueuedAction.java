package com.quatetix.mscope.common.execution;

/**
 * A queue task that takes no input: it is enqueued on its own and executed with a {@code null} input.
 */
public interface QueuedAction extends QueueTask<Object> {
}
