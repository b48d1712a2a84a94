/*
 * Drives JPEG2000 image production over a JPIP session, with subclasses deciding how reads start
 * and which handler and decoder to use. The constructor acquires a session shared per annotation
 * layer from a static registry, builds a JpipRequestManager on the server URL, listens on its
 * channel, and then creates the request handler, renderer and KakaduJpipDecoder. open() turns a
 * requested position into a JpipRequest, hands it to the handler and calls startRead(). The
 * decoder is started only when onBin sees the data bin with class 6 and id 0; it then stops
 * listening. After that, render() queues decode work on the task queue. destroy() stops everything
 * and returns the session to the registry.
 */
package com.quatetix.mscope.emapiclient.jpip;

import viewer.display.AnnotationLayer;
import viewer.display.ChangeListener4;
import viewer.display.ImageStream;
import viewer.display.JpipChannel;
import viewer.display.JpipRequestManager;
import viewer.display.ListenerRegistry;
import viewer.display.ObservableValue;
import viewer.display.ProtocolSettings;
import viewer.display.PaintedImagePosition;
import viewer.display.Request;
import viewer.display.RequestListener;
import viewer.display.RequestedImagePosition;
import viewer.display.ServerUrl;
import viewer.display.SlideSetObservables;
import viewer.display.SlideSetSnapshot;
import viewer.display.TaskQueue;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.emapiclient.jpip.bin.DataBin;
import com.quatetix.mscope.emapiclient.provider.ImageProducer;
import com.quatetix.mscope.emapiclient.provider.ImageProducerContext;
import com.quatetix.mscope.emapiclient.provider.ImageProductionEvent;
import com.quatetix.mscope.emapiclient.provider.ImageSource;
import com.quatetix.mscope.imaging.decoding.kakadu.KakaduRenderer;
import com.quatetix.mscope.imaging.decoding.kakadu.KakaduJpipDecoder;
import com.quatetix.mscope.imaging.util.ImageSelection;

import java.net.URL;

import kdu_jni.KduException;

import org.apache.log4j.Logger;

abstract class JpipImageProducer implements RequestListener, RenderConsumer, ImageProducer {

    private static final Logger logger = Logger.getLogger(JpipImageProducer.class);

    /**
     * Static, so every producer in the process shares one registry and producers bound to the same
     * annotation layer share one session.
     */
    private static final SessionRegistry sessionRegistry = new SessionRegistry();

    /**
     * Event listeners
     */
    private final ListenerRegistry<ImageSource, ImageProductionEvent> listeners = new ListenerRegistry<ImageSource, ImageProductionEvent>();

    /**
     * Annotation layer the JPIP session is bound to
     */
    private final AnnotationLayer target;

    /**
     * manages the JPIP session
     */
    private final JpipRequestManager sessionManager;

    /**
     * Task queue from the producer context; render() runs decoding here instead of on the caller's
     * thread, and destroy() shuts it down.
     */
    private final TaskQueue executor;

    /**
     * JPEG decoder used for image data rendering
     */
    private final KakaduRenderer decoder;

    /**
     * Decoder engine, started once the expected data bin has arrived
     */
    private final KakaduJpipDecoder kakaduDecoder;

    /**
     * Created by the subclass factory method and given this producer as its RenderConsumer, so the
     * handler's render calls come back into render().
     */
    private final JpipHandler requestHandler;

    /**
     * Latest request built by open(); the handler holds its own copy of the same reference.
     */
    private JpipRequest currentRequest;

    /**
     * @param aUrl        server URL
     * @param session     annotation layer the session is bound to
     * @param maxFov      Maximum FOV for the related products
     * @param settings    protocol settings
     * @param producerContext task execution utils
     */
    protected JpipImageProducer(final URL aUrl,
                                final AnnotationLayer session,
                                final Bounds maxFov,
                                final ProtocolSettings settings,
                                final ImageProducerContext producerContext) {
        target = session;
        executor = producerContext.getTaskQueue();

        // One shared JPIP session per annotation layer, released in destroy()
        final JpipSession jpipSession = sessionRegistry.acquire(target);

        sessionManager = new JpipRequestManager(new ServerUrl(aUrl),
                                                jpipSession,
                                                maxFov,
                                                settings);
        // Listening starts here and stops in onBin once the awaited bin arrives.
        sessionManager.getChannel().addListener(this);

        // The factory methods run inside this constructor, before the subclass's own field
        // initializers, so an override must not depend on subclass fields.
        requestHandler = createRequestHandler(sessionManager.getChannel(), this);
        decoder = createImageDecoder();
        // Built last because it needs both the acquired session and the renderer returned by
        // createImageDecoder().
        kakaduDecoder = new KakaduJpipDecoder(jpipSession, decoder);
    }

    @Override
    public void destroy() {

        // The finally block always returns the session to the registry, even if a stop call
        // throws; the cleanup after it runs only when the try block completes normally.
        try {
            listeners.destroy();
            sessionManager.stop();
            kakaduDecoder.stop();
        } finally {
            sessionRegistry.release(target);
        }

        decoder.destroy();
        requestHandler.release();
        executor.shutdown();
    }

    /**
     * @return jpip session used by this producer
     */
    @Override
    public AnnotationLayer getSession() {
        return target;
    }

    @Override
    public void open(final RequestedImagePosition position,
                     final ImageSelection selection) {
        // The session manager turns a viewer position into a JpipRequest bound to this session.
        final JpipRequest newRequest = sessionManager.createRequest(position);
        currentRequest = newRequest;
        requestHandler.setRequest(currentRequest);
        startRead(currentRequest);
    }

    protected abstract void startRead(JpipRequest currentRequest);

    @Override
    public viewer.display.ImageProducer<PaintedImagePosition> getStream() {
        return kakaduDecoder.getRenderer();
    }

    protected abstract KakaduRenderer createImageDecoder();

    protected abstract JpipHandler createRequestHandler(final JpipChannel sessionManager,
                                                        final RenderConsumer kakaduDecoder);

    @Override
    public void render(final JpipRequest request,
                       final boolean wait) {
        final KakaduJpipDecoder jpegDecoder = kakaduDecoder;
        // A null request or one with an empty extent counts as empty, and nothing is queued for
        // it.
        final boolean empty = (request == null) || request.getExtent().isEmpty();

        // Requests that arrive before onBin has started the decoder are dropped here rather than
        // queued.
        if ((kakaduDecoder == null) || !kakaduDecoder.isRendering() || empty) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {

                // Exceptions are caught and logged inside the task, so a decode failure neither
                // reaches the task queue nor stops later tasks.
                try {
                    jpegDecoder.render(request, wait);
                } catch (Exception e) {
                    logger.error("Error while trying"
                                 + " to decode JPEG2000 image",
                                 e);
                }
            }
        });
    }

    @Override
    public void onStart(final Request req) {
    }

    @Override
    public void onFinish(Request req) {
    }

    @Override
    public void onBin(DataBin b,
                      Request req) {
        // data bin class 6 with id 0: stop listening and start the decoder
        if ((b.getBinClass() == 6)
            && (b.getBinId() ==  0)) {

            // Removing the listener first means later bins on the channel no longer reach this
            // method, so the decoder is started at most once per producer through this path.
            try {
                final JpipChannel connection = sessionManager.getChannel();
                connection.removeListener(this);
                kakaduDecoder.start();
            } catch (KduException e) {
                // A failed start is logged at info level, and the listener stays removed.
                logger.info("Error while using Kakadu"
                            + " for JPEG2000 decoding",
                            e);
            }
        }
    }

    @Override
    public void onStatus(int statusCode,
                         String reason,
                         Request request) {
    }

    @Override
    public void onCancel(Request request) {
        // A cancelled request stops both the request manager and the decoder; the session stays
        // held until destroy().
        sessionManager.stop();
        kakaduDecoder.stop();
    }

    /**
     * @return observable output on this production source, this is currently
     * empty
     */
    @Override
    public ObservableValue<SlideSetSnapshot> getOutput() {
        return SlideSetObservables.EMPTY;
    }

    @Override
    public void activate() {
    }

    @Override
    public void deactivate() {
    }

    /**
     * Returns the request from the latest open(), or null if open() has not been called.
     */
    protected JpipRequest getCurrentRequest() {
        return currentRequest;
    }

    /**
     * Submits a JPIP request.
     *
     * @param r request to be submitted to the server
     */
    protected void submitRequest(JpipRequest r) {
        // Passes the request straight to the session manager; subclasses use this, typically from
        // startRead().
        sessionManager.submit(r);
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
}
