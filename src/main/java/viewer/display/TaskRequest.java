package viewer.display;

import com.quatetix.mscope.common.ActionResult;

/**
 * Asks a view for the collaboration task of one of its features: the view answers by running a {@link SyncBase}
 * of its state through {@link #run}, which keeps it in the collaboration until the result is deactivated.
 */
public interface TaskRequest {

    /**
     * @param task the collaboration state of the feature
     * @return the registration of the task, deactivated to take it out again
     */
    ActionResult run(SyncBase task);
}
