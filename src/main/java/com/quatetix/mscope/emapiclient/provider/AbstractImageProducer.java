/*
 * Base image producer that keeps a listener registry and turns asynchronous failures into
 * ImageProductionEvents for those listeners. The private ProductionFailureHandler holds a back
 * reference to its producer; subclasses pass it to work they run through getFailureHandler().
 * Failures are translated to event types by exception reason and dispatched through fireEvent().
 * destroy() only detaches the handler, so failures reported later are logged instead of sent to
 * listeners.
 */
package com.quatetix.mscope.emapiclient.provider;

import viewer.display.ChangeListener4;
import viewer.display.ListenerRegistry;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.http.DownloadException;

import org.apache.log4j.Logger;

public abstract class AbstractImageProducer implements ImageProducer {

    private static final Logger logger = Logger.getLogger(AbstractImageProducer.class);

    private final ListenerRegistry<ImageSource, ImageProductionEvent> listeners
            = new ListenerRegistry<ImageSource, ImageProductionEvent>();
    /**
     * Created once per producer in the constructor and handed out by getFailureHandler(); it
     * outlives nothing, since destroy() detaches it.
     */
    private final ProductionFailureHandler failureHandler;

    protected AbstractImageProducer() {
        failureHandler = new ProductionFailureHandler(this);
    }

    @Override
    public void destroy() {
        // Does not clear the listener registry; it only stops the failure handler from forwarding
        // events.
        failureHandler.destroy();
    }

    public void addListener(ChangeListener4<ImageSource,
            ImageProductionEvent> aListener) {
        listeners.addListener(aListener);
    }

    @Override
    public void removeListener(ChangeListener4<ImageSource,
            ImageProductionEvent> aListener) {
        listeners.removeListener(aListener);
    }

    /**
     * Listeners receive this producer as the event source.
     */
    protected void fireEvent(final ImageProductionEvent anEvent) {
        listeners.fireEvent(this, anEvent);
    }

    protected ProductionFailureHandler getFailureHandler() {
        return failureHandler;
    }

    /**
     * Failure handler implementation used in the image producer.
     * Makes it possible to propagate async failures to the listeners
     * attached to this producer.
     */
    private static class ProductionFailureHandler implements Destroyable, FailureHandler {

        /**
         * Set to null by destroy(); handleFailure reads it once into a local so a concurrent
         * destroy cannot cause a null dereference mid-call.
         */
        private AbstractImageProducer owner;

        private ProductionFailureHandler(AbstractImageProducer anOwner) {
            owner = anOwner;
        }

        @Override
        public void destroy() {
            owner = null;
        }

        @Override
        public void handleFailure(ProcessExecutable aService,
                                  Exception anError) {
            final AbstractImageProducer producer = owner;

            // After destroy() the failure is only logged, and only when info logging is enabled.
            if (producer == null) {

                if (logger.isInfoEnabled()) {
                    logger.info("Exception while producing image: ",
                                anError);
                }
            } else {
                producer.fireEvent(toProductionEvent(anError));
            }
        }

        /**
         * Maps a DownloadException with reason TIMEOUT to TIMEOUT and ACCESS_DENIED to
         * ACCESS_DENIED; any other reason, and any other exception type, yields UNKNOWN_ERROR. The
         * exception's message becomes the event text.
         */
        private static ImageProductionEvent toProductionEvent(Exception anError) {

            ImageProductionEvent.EventType type =
                    ImageProductionEvent.EventType.UNKNOWN_ERROR;

            if (anError instanceof DownloadException) {
                final DownloadException error = (DownloadException) anError;

                // Reasons without a case fall through with type still UNKNOWN_ERROR.
                switch (error.getReason()) {
                    case TIMEOUT:
                        type = ImageProductionEvent.EventType.TIMEOUT;
                        break;
                    case ACCESS_DENIED:
                        type = ImageProductionEvent.EventType.ACCESS_DENIED;
                        break;
                }
            }
            return new ImageProductionEvent(type, anError.getMessage());
        }
    }
}
