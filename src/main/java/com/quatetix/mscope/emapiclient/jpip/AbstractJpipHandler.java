/*
 * Base class for JPIP response handlers: it tracks the request currently being served and asks a
 * RenderConsumer to render it. The constructor registers the handler on the JPIP channel, and
 * release() unregisters it, so release() must be called before the handler is dropped. Subclasses
 * receive channel callbacks, use the two match methods to decide whether an incoming Request
 * belongs to the current one, and call decodeCurrent() to trigger rendering. The current request
 * is held in a volatile field because channel callbacks and setRequest may run on different
 * threads.
 */
package com.quatetix.mscope.emapiclient.jpip;

import viewer.display.JpipChannel;
import viewer.display.Request;
import viewer.display.RequestListener;
import viewer.display.RequestedImagePosition;

/**
 * Base request/response handler that listens to response from
 * certain JPIP session and submits that data to JPEG2000 decoder.
 *
 */
public abstract class AbstractJpipHandler implements RequestListener,
                                              JpipHandler {

    protected final JpipChannel connection;
    protected final RenderConsumer consumer;
    private volatile JpipRequest request;

    public AbstractJpipHandler(final RenderConsumer consumer,
                               final JpipChannel connection) {
        this.consumer = consumer;
        this.connection = connection;
        // Registers during construction, so callbacks can arrive before a subclass constructor has
        // finished.
        connection.addListener(this);
    }

    @Override
    public void setRequest(JpipRequest request) {
        // The argument must be non-null, because equals is called on it; an equal request leaves
        // the stored instance unchanged.
        if (!request.equals(this.request)) {
            this.request = request;
        }
    }

    @Override
    public void release() {
        connection.removeListener(this);
        request = null;
    }

    protected void decodeCurrent(final boolean isLast) {
        // Reads the volatile field once, so a concurrent release() between the null check and
        // render() cannot pass null to the consumer.
        final JpipRequest req = request;

        if (req != null) {
            consumer.render(req, isLast);
        }
    }

    @Override
    public void onStatus(int statusCode,
                         String reason,
                         Request request) {
    }

    @Override
    public void onCancel(Request request) {
    }

    /**
     * True only when the response's source is a JpipRequest whose request ID equals the current
     * request's ID; with no current request the result is false.
     */
    protected boolean matchesRequestId(final Request aReq) {
        final JpipRequest current = request;
        final RequestedImagePosition source = aReq.getSource();

        return (current != null)
               && (source instanceof JpipRequest)
               && (((JpipRequest) source).getRequestId().equals(request.getRequestId()));
    }

    /**
     * Looser than matchesRequestId: any JpipRequest with the same layout and media source matches,
     * whatever its request ID.
     */
    protected boolean matchesRequestSource(final Request aReq) {

        final RequestedImagePosition source = aReq.getSource();

        boolean result = false;

        if (source instanceof JpipRequest) {
            final JpipRequest jSource = (JpipRequest) source;
            final JpipRequest current = request;
            result = (current != null)
                     && ((source.getLayout()).equals(current
                    .getLayout()))
                     && ((jSource.getMediaSource()).equals(current
                    .getMediaSource()));
        }
        return result;
    }
}
