package viewer.display;

import com.quatetix.mscope.common.execution.Executable;

import java.util.concurrent.Executor;

import org.apache.log4j.Logger;

/**
 * Runs the tasks of the viewer (downloads, service requests, callbacks) under a policy: a thread pool, the
 * event thread, or the calling thread.
 */
public interface ActionExecutor extends Executor {

    /** Runs each task at once in the calling thread. */
    ActionExecutor DEFAULT = new ActionExecutor() {
        @Override
        public void execute(Runnable task) {
            task.run();
        }
    };

    /**
     * Runs the task with its input under this policy; a failure of the task is logged.
     */
    default <T> void execute(final Executable<T> task, final T input) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.execute(input);
                } catch (Exception e) {
                    Logger.getLogger(ActionExecutor.class).error("Task " + task + " failed for " + input, e);
                }
            }
        });
    }
}
