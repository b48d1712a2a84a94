package viewer.display;

import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.commonviewer.common.event.EventBus;

import org.apache.log4j.Logger;

/**
 * Reports the failure of an execution to the user as an error message on the event bus.
 */
class FailureCallback implements FailureHandler {

    private static final Logger LOG = Logger.getLogger(FailureCallback.class);

    private final String title;
    private final String message;
    private final EventBus eventBus;

    /**
     * @param title the title (source) of the error message
     * @param message the text shown to the user
     * @param eventBus where the error message is posted
     */
    FailureCallback(String title, String message, EventBus eventBus) {
        this.title = title;
        this.message = message;
        this.eventBus = eventBus;
    }

    @Override
    public void handleFailure(ProcessExecutable executable, Exception cause) {
        LOG.error(title + ": " + message, cause);
        eventBus.postError(title, message);
    }
}
