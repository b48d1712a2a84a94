/*
 * Serves JPEG 2000 images from local files to the viewer. The static factory accepts the "local"
 * transport with the JPEG2K format and builds a producer for the file behind the request URL. The
 * producer opens its KakaduFileImage once, in the constructor. Each open request then queues a
 * region decode on the context's task queue, and the decoded regions go to the swapping renderer.
 * That renderer is also returned as the producer's stream, so tiles flow from decoder through
 * renderer to the viewer. getOutput returns an empty snapshot, and activate and deactivate do
 * nothing.
 */
package com.quatetix.mscope.ems.imaging.virtual;

import viewer.display.DisplayRequest;
import viewer.display.ObservableValue;
import viewer.display.PaintedImagePosition;
import viewer.display.RequestedImagePosition;
import viewer.display.SlideSetSnapshot;
import viewer.display.SlideSetObservables;
import viewer.display.TaskQueue;
import viewer.display.ImageProducer;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.util.FileUtils2;
import com.quatetix.mscope.emapiclient.provider.AbstractImageProducer;
import com.quatetix.mscope.emapiclient.provider.ImageProducerContext;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.decoding.kakadu.KakaduAvailability;
import com.quatetix.mscope.imaging.decoding.kakadu.KakaduFile;
import com.quatetix.mscope.imaging.decoding.kakadu.KakaduRenderer;
import com.quatetix.mscope.imaging.decoding.kakadu.KakaduUnavailableException;
import com.quatetix.mscope.imaging.decoding.kakadu.RegionCallback;
import com.quatetix.mscope.imaging.decoding.kakadu.RenderRequestHandler;
import com.quatetix.mscope.imaging.decoding.kakadu.DecodedTile;
import com.quatetix.mscope.imaging.decoding.kakadu.SwappingKakaduRenderer;
import com.quatetix.mscope.imaging.util.ImageSelection;

import java.io.File;
import java.net.URL;

import kdu_jni.KduException;
import kdu_jni.Kdu_codestream;
import kdu_jni.Kdu_dims;

public class KakaduImageProducer extends AbstractImageProducer {

    private final DisplayRequest source;
    private final TaskQueue executor;

    private final KakaduFileImage decoder;
    private final KakaduRenderer engine;

    /**
     * The decoder is opened right away so that later queued decodes find it initialized. A
     * KduException during opening is only printed, and construction still completes.
     */
    public KakaduImageProducer(File file, DisplayRequest source, com.quatetix.mscope.emapiclient.provider.ImageProducerContext context) {
        this.source = source;
        this.executor = context.getTaskQueue();
        engine = new SwappingKakaduRenderer();

        decoder = new KakaduFileImage(file, engine);
        try {
            decoder.open();
        } catch (KduException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void destroy() {
        // Teardown runs in order: the decoder is closed before the renderer it feeds is destroyed,
        // and the task queue is shut down last. super.destroy sits in finally, so it runs even if
        // one of these steps throws.
        try {
            decoder.close();
            engine.destroy();
            executor.shutdown();
        } finally {
            super.destroy();
        }
    }

    @Override
    public void open(final RequestedImagePosition position, ImageSelection selection) {
        // Decoding runs on the task queue, not on the caller's thread. An exception is printed
        // inside the task and never reaches the caller.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    decoder.decodeRegion(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public DisplayRequest getSession() {
        return source;
    }

    @Override
    public void activate() {

    }

    @Override
    public void deactivate() {

    }

    @Override
    public ImageProducer<PaintedImagePosition> getStream() {
        // Returns the renderer itself, so the tiles that decodeRegion hands to it become this
        // producer's image stream.
        return engine;
    }

    @Override
    public ObservableValue<SlideSetSnapshot> getOutput() {
        return SlideSetObservables.EMPTY;
    }

    /**
     * Accepts only the "local" transport, compared case-insensitively, together with the exact
     * JPEG2K format string. Any construction failure is printed and then rethrown wrapped in a
     * RuntimeException.
     */
    public static final com.quatetix.mscope.emapiclient.provider.ImageProducerFactory factory = new com.quatetix.mscope.emapiclient.provider.ImageProducerFactory() {
        @Override
        public boolean supports(String transport, String format) {
            return "local".equalsIgnoreCase(transport) && VirtualImageUtils.ImageType.JPEG2K.getFormat().equals(format);
        }

        @Override
        public com.quatetix.mscope.emapiclient.provider.ImageProducer create(URL url, DisplayRequest request, com.quatetix.mscope.emapiclient.provider.ImageProducerContext context, com.quatetix.mscope.common.media.Bounds roiBounds) {
            try {
                return new KakaduImageProducer(FileUtils2.toFile(request.getUrl()), request, context);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    };

    /**
     * A Kakadu file whose open also initializes its decoder, and whose decodeRegion sends each
     * decoded region to the shared renderer as a tile.
     */
    private static class KakaduFileImage extends KakaduFile {

        private final KakaduRenderer engine;

        private KakaduFileImage(File file, KakaduRenderer engine) {
            super(file);
            this.engine = engine;
        }

        @Override
        public void open() throws KduException {
            super.open();
            getDecoder().initialize();
        }


        public void decodeRegion(final RequestedImagePosition position) throws KduException, KakaduUnavailableException {
            // Availability is checked on every call, so a missing Kakadu library shows up as a
            // KakaduUnavailableException inside the queued task.
            if (!KakaduAvailability.isKakaduAvailable()) {
                throw new KakaduUnavailableException();
            }

            final MediaScale scale = position.getRequestedRect();
            ImageSize imageSize = position.getLayout().getSize();

            getDecoder().render(scale, imageSize, new RegionCallback<Object>() {
                @Override
                public Object decode(Kdu_codestream codestream, Kdu_dims region, int precision, int samples) throws KduException {
                    int regionWidth = region.Access_size().Get_x();
                    int regionHeight = region.Access_size().Get_y();

                    ImageSize tileSize;
                    // A region that matches the requested width and height reuses the request's
                    // own size. Any other region gets a new size; for example, a 512x512 request
                    // decoded as a 512x300 region yields ImageSize(512, 300).
                    if (regionWidth == scale.getWidth() && regionHeight == scale.getHeight()) {
                        tileSize = scale.getSize();
                    } else {
                        tileSize = new ImageSize(regionWidth, regionHeight);
                    }

                    // When the tile is ready, the callback copies the codestream region's pixels
                    // into it, using whatever decoder output is current at that moment. The region
                    // callback itself returns null.
                    engine.renderTile(position, tileSize, new RenderRequestHandler.RenderCallback() {
                        @Override
                        public void onTileReady(DecodedTile tile) {
                            copyTile(codestream, getCurrentOutput(), region, precision, samples, tile);
                        }
                    }, true);
                    return null;
                }
            });
        }

    }

}
