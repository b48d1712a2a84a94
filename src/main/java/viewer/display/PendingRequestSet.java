package viewer.display;

/**
 * Keeps the latest request that was sent (visible to all threads): the answers that belong to it are still wanted.
 *
 * @param <T> the type of the requests
 */
public class PendingRequestSet<T> implements PendingRequests<T> {

    private volatile T pending;

    @Override
    public T get() {
        return pending;
    }

    @Override
    public void set(T request) {
        pending = request;
    }
}
