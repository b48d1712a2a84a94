package viewer.display;

import com.quatetix.mscope.common.ActionResult;

/**
 * A channel that shares the state of the clients registered with it among the participants of a session (the
 * collaboration broadcaster); the image display hands it on to its components, which register their clients.
 *
 * @param <C> the type of the clients
 */
public interface ListenerState<C> {

    /**
     * Registers a client whose state the channel shares; deactivating the result unregisters it.
     */
    ActionResult register(C client);
}
