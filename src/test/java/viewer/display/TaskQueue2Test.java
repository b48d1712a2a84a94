package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.execution.QueueTask;

class TaskQueue2Test {

    @Test
    void aFullQueueDropsItsOldestWaitingTaskAndFailuresDoNotStopIt() throws Exception {
        TaskQueue2 queue = new TaskQueue2(1, "test", 1);
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch newerRan = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        final List<String> ran = new CopyOnWriteArrayList<String>();
        QueueTask<String> record = new QueueTask<String>() {
            @Override
            public Object execute(String input) throws Exception {
                if ("fail".equals(input)) {
                    throw new IllegalStateException("failing task");
                }
                ran.add(input);
                if ("newer".equals(input)) {
                    newerRan.countDown();
                }
                if ("last".equals(input)) {
                    done.countDown();
                }
                return null;
            }
        };
        try {
            queue.enqueue(new Runnable() {
                @Override
                public void run() {
                    started.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            });
            assertTrue(started.await(5, TimeUnit.SECONDS)); // the queue is empty again
            queue.enqueue(record, "older");
            queue.enqueue(record, "newer"); // the queue is full: "older" is dropped
            release.countDown();
            assertTrue(newerRan.await(5, TimeUnit.SECONDS));
            queue.enqueue(record, "fail");
            queue.enqueue(record, "last");
            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertEquals(Arrays.asList("newer", "last"), ran);
        } finally {
            queue.destroy();
        }
    }
}
