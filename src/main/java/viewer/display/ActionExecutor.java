package viewer.display;

import java.util.concurrent.Executor;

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
}
