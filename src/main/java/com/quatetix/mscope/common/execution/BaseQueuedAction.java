package com.quatetix.mscope.common.execution;

/**
 * Base of the {@link QueuedAction}s: the input is ignored and {@link #execute()} does the work.
 */
public abstract class BaseQueuedAction implements QueuedAction {

    @Override
    public final Object execute(Object ignored) throws Exception {
        execute();
        return null;
    }

    /**
     * Does the work of the action.
     *
     * @throws Exception when the action fails
     */
    protected abstract void execute() throws Exception;
}
