package viewer.display;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.execution.QueueTask;
import com.quatetix.mscope.common.execution.QueuedAction;
import com.quatetix.mscope.common.execution.ResultConverter;
import com.quatetix.mscope.common.execution.ResultTask;

/**
 * A named task queue run by a fixed number of daemon threads. A queue made with a limit keeps at most that many
 * waiting tasks: when another one comes, the oldest waiting task is dropped (the latest request counts).
 * A task that fails is logged; the queue goes on.
 */
public class TaskQueue2 implements TaskQueue {

    private static final Logger LOG = Logger.getLogger(TaskQueue2.class);

    private final String name;
    private final BlockingQueue<Runnable> waiting;
    private final ThreadPoolExecutor executor;

    /**
     * A queue run by one thread, without limit.
     */
    public TaskQueue2(String name) {
        this(1, name, 0);
    }

    /**
     * A queue run by one thread that keeps at most the given number of waiting tasks.
     */
    public TaskQueue2(String name, int maxWaiting) {
        this(1, name, maxWaiting);
    }

    /**
     * A queue run by the given number of threads, without limit.
     */
    public TaskQueue2(int threads, String name) {
        this(threads, name, 0);
    }

    /**
     * @param threads    the number of threads running the tasks
     * @param name       the name of the queue (and of its threads)
     * @param maxWaiting the number of waiting tasks kept at most, 0 for no limit
     */
    public TaskQueue2(int threads, final String name, int maxWaiting) {
        this.name = name;
        this.waiting = maxWaiting > 0 ? new ArrayBlockingQueue<Runnable>(maxWaiting)
            : new LinkedBlockingQueue<Runnable>();
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
        this.executor = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS, waiting, threadFactory,
            new ThreadPoolExecutor.DiscardOldestPolicy() {
                @Override
                public void rejectedExecution(Runnable task, ThreadPoolExecutor pool) {
                    if (pool.isShutdown()) {
                        LOG.debug("Queue " + name + " is shut down, task dropped");
                        return;
                    }
                    LOG.debug("Queue " + name + " is full, its oldest waiting task is dropped");
                    super.rejectedExecution(task, pool);
                }
            });
    }

    @Override
    public void execute(final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    LOG.error("Task of queue " + name + " failed", e);
                }
            }
        });
    }

    @Override
    public void execute(ProcessExecutable task) {
        execute((Runnable) task);
    }

    @Override
    public <R> void execute(final ResultTask<R> task) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.execute();
                } catch (Exception e) {
                    LOG.error("Task of queue " + name + " failed", e);
                }
            }
        });
    }

    @Override
    public <I, R> void execute(final ResultConverter<I, R> task, final I value) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.convert(value);
                } catch (Exception e) {
                    LOG.error("Conversion of queue " + name + " failed for " + value, e);
                }
            }
        });
    }

    /**
     * Queues the task, executed with the given input.
     */
    public <T> void enqueue(final QueueTask<T> task, final T input) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.execute(input);
                } catch (Exception e) {
                    LOG.error("Task of queue " + name + " failed", e);
                }
            }
        });
    }

    /**
     * Queues the action, executed with a null input.
     */
    public void enqueue(QueuedAction action) {
        enqueue(action, null);
    }

    /**
     * Queues the task.
     */
    public void enqueue(Runnable task) {
        execute(task);
    }

    @Override
    public void flush() {
        waiting.clear();
    }

    /**
     * Drops the waiting tasks and stops the threads once the running tasks are done.
     */
    @Override
    public void shutdown() {
        flush();
        executor.shutdown();
    }

    @Override
    public String toString() {
        return "TaskQueue2[" + name + "]";
    }
}
