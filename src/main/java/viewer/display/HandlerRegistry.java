package viewer.display;

import com.quatetix.mscope.common.ActionResult;

/**
 * Where the components register the handlers that synchronise their state with the other participants of a
 * collaboration.
 */
public interface HandlerRegistry {

    /**
     * Registers the handler.
     *
     * @return the registration, which removes the handler when deactivated
     */
    ActionResult add(SyncBase handler);
}
