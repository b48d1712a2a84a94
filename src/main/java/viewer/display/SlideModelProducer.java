package viewer.display;

import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ResultSink;

/**
 * Produces the media information of the slides of the requests it supports (for example the slide files on the
 * local disk); the result or the failure is reported to the given sink or handler.
 */
public interface SlideModelProducer {

    /**
     * @return whether it can produce the media information of the request
     */
    boolean supports(DisplayRequest request);

    /**
     * Produces the media information of the request and hands it to the sink, or reports the failure.
     */
    void produce(DisplayRequest request, ResultSink<MediaInfo> sink, FailureHandler errorHandler);

    /**
     * @return whether it can produce the media information of the reference (only display requests can be produced)
     */
    default boolean supports(AnnotationLayer reference) {
        return reference instanceof DisplayRequest && supports((DisplayRequest) reference);
    }

    /**
     * Produces the media information of a reference that {@link #supports(AnnotationLayer)} accepted.
     */
    default void produce(AnnotationLayer reference, ResultSink<MediaInfo> sink, FailureHandler errorHandler) {
        produce((DisplayRequest) reference, sink, errorHandler);
    }
}
