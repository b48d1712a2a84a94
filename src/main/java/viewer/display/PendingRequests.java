package viewer.display;

/**
 * The request that is waiting for its answer now; an answer to another request is obsolete.
 *
 * @param <T> the type of the requests
 */
public interface PendingRequests<T> extends Holder<T> {

    /**
     * Makes the request the one that is waiting now.
     */
    void set(T request);
}
