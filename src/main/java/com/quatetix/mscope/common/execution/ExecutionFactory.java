package com.quatetix.mscope.common.execution;

/**
 * Creates the tasks that stand in for a released task: enqueuing them after their owner is gone does nothing.
 */
public final class ExecutionFactory {

    private static final QueuedAction EMPTY_ACTION = new BaseQueuedAction() {
        @Override
        protected void execute() {
            // the owner of the replaced action is gone: nothing to do
        }
    };

    private ExecutionFactory() {
    }

    /**
     * @return a task that ignores its input and gives no result
     */
    public static <T> QueueTask<T> emptyTask() {
        return new QueueTask<T>() {
            @Override
            public Object execute(T input) {
                return null;
            }
        };
    }

    /**
     * @return an action that does nothing
     */
    public static QueuedAction emptyAction() {
        return EMPTY_ACTION;
    }
}
