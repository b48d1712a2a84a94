package viewer.display;

import com.quatetix.mscope.common.execution.Executable;

/**
 * Tells a download how much its request, and the response it got, are still wanted (for instance
 * {@link Executable.Priority#OBSOLETE} once the result is cached or no longer needed).
 *
 * @param <K> the type of the request
 * @param <R> the type of the response
 */
public interface ResultCache<K, R> {

    /**
     * @return the priority of downloading the given request
     */
    Executable.Priority priorityOf(K source);

    /**
     * @return the priority of handling the given response
     */
    Executable.Priority priorityOfResponse(R response);
}
