package viewer.display;

/**
 * Hands out task queues.
 */
public interface QueueProvider {

    TaskQueue createQueue();
}
