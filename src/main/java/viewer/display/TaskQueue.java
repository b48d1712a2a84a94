package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.execution.ResultConverter;
import com.quatetix.mscope.common.execution.ResultTask;

/**
 * A queue that runs tasks in the background, in the order they were given.
 */
public interface TaskQueue extends ActionExecutor, Destroyable {

    /**
     * Runs the executable (it reports its result and failure itself).
     */
    void execute(ProcessExecutable task);

    /**
     * Runs the task; its result is not used, a failure is logged.
     */
    <R> void execute(ResultTask<R> task);

    /**
     * Converts the value; the result is not used, a failure is logged.
     */
    <I, R> void execute(ResultConverter<I, R> task, I value);

    /**
     * Drops the tasks that wait and did not start yet.
     */
    void flush();

    /**
     * Queues the task, as {@link #execute(Runnable)}.
     */
    default void submit(Runnable task) {
        execute(task);
    }

    /**
     * Stops the queue: the waiting tasks are dropped.
     */
    default void shutdown() {
        flush();
    }

    @Override
    default void destroy() {
        shutdown();
    }

}
