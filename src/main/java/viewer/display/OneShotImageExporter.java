/*
 * Produces one export image for a requested position and selection and passes it, or an error
 * text, to a callback. exportImage sets up a one-shot producer running on the exporter's own
 * executor, reserves memory for the result and then opens the producer. The first fully decoded
 * image is rendered onto a white canvas of the requested size, and the image painter then paints
 * over it for the export target. Both a failure event and a delivered image end in the same
 * cleanup: the producer, the memory reservation and this exporter's executor are released, so each
 * instance serves a single export.
 */
package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.execution.ResultConverter;
import com.quatetix.mscope.common.execution.ResultTask;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.resources.space.Allocation;
import com.quatetix.mscope.common.resources.space.memory.MemoryResources;
import com.quatetix.mscope.commonviewer.common.basic.RenderingTarget;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImagePainter;
import com.quatetix.mscope.emapiclient.provider.EmapiServiceProvider;
import com.quatetix.mscope.emapiclient.provider.ImageProductionEvent;
import com.quatetix.mscope.emapiclient.provider.ImageSource;
import com.quatetix.mscope.emapiclient.provider.ProductionParameters;
import com.quatetix.mscope.imaging.util.ImageSelection;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Exports a single image
 */
public class OneShotImageExporter implements Destroyable {

    /**
     * Used only by exports of this instance; destroy shuts it down.
     */
    private final MediaInfo displayable;
    private final ImageRenderer2 renderer;
    private final ImagePainter displayer;
    private final EmapiServiceProvider productionProvider;
    private final ExportExecutor executor;

    public OneShotImageExporter(
            final MediaInfo displayable,
            final ImageRenderer2 renderer,
            final ImagePainter displayer,
            final EmapiServiceProvider productionProvider) {
        this.displayable = displayable;
        this.renderer = renderer;
        this.displayer = displayer;
        this.productionProvider = productionProvider;
        this.executor = new ExportExecutor( "OneShot Image Export");
    }

    @Override
    public void destroy() {
        executor.destroy();
    }

    /**
     * Produces an image for the given position and selection and hands it, or an error, to the callback
     *
     * @param position the position and size of the image to export
     * @param selection the selection to produce
     * @param callback a callback for image receival or error
     */
    public void exportImage(
            final RequestedImagePosition position,
            final ImageSelection selection,
            final ExportCallback callback) {

        System.gc(); // free memory before allocating a new image

        // The null casts only select which parameter type's create is called to wrap the executor
        // and the one-shot flag.
        final com.quatetix.mscope.emapiclient.provider.ImageProducer producer = productionProvider.provide(
                displayable, ProductionParameters.STANDARD, ((ProductionParameters.ExecutorParameter) null)
                        .create( executor), ((ProductionParameters.ValueParameter) null)
                .create( com.quatetix.mscope.emapiclient.provider.ImageProducerContext.Flag.ONE_SHOT_PRODUCTION));

        // ensure enough resource are allocated for this image
        final Allocation budget = MemoryResources.getInstance().allocate(position.getExtent().getPixelCount() * 12L);

        // listener to register failure and cleanup
        final ChangeListener4<ImageSource, ImageProductionEvent> listener = new ChangeListener4<ImageSource, ImageProductionEvent>() {
            public void changed(ImageSource change, ImageProductionEvent event) {
                // Non-failure events are ignored here; a successful result is handled by the sink
                // below.
                if( event.isFailure()) {
                    // cleanup
                    producer.removeListener(this);
                    producer.destroy();
                    // Destroys the exporter's executor, so this instance cannot run another
                    // export.
                    OneShotImageExporter.this.destroy();
                    // Releases the reservation of 12 bytes per exported pixel, e.g. 9,600,000
                    // bytes for a 1000 x 800 export.
                    MemoryResources.getInstance().release(budget);
                    // notify failure
                    callback.onError( Messages.get("viewer.export.imageproducer.error") + " - " + event.getMessage());
                }
            }
        };
        // Both listeners are attached before open at the end of the method starts the production.
        producer.addListener( listener);
        final ImageProducer<PaintedImagePosition> production = producer.getStream();

        // wait for an image from the production
        production.addListener( new ImageProducerListener<PaintedImagePosition>() {

            // Each image change asks for the current image. Images that are not yet complete are
            // skipped by the sink without cleanup, so production goes on until a complete one
            // arrives.
            public void imageChanged(ImageProducer<PaintedImagePosition> source, PaintedImagePosition current) {

                production.requestImage( new ImageProducer.Sink<PaintedImagePosition>() {

                    public void accept(BufferedImage image, PaintedImagePosition style) {
                    	// Partial or missing images just return and leave the producer open for
                    	// the next change.
                    	if(image == null || style == null || !style.isCompletelyDecoded())
                    		return;
                        try {
                        	// The canvas takes the requested extent and the source image's pixel
                        	// type and is filled white first, so areas the render leaves uncovered
                        	// export as white.
                        	final ImageSize size = position.getExtent();
                            // prepare canvas
                            final BufferedImage result = new BufferedImage( size.getWidth(), size.getHeight(), image.getType());
                            final Graphics2D gr1 = result.createGraphics();
                            gr1.setColor( Color.WHITE);
                            gr1.fillRect(0, 0, size.getWidth(), size.getHeight());
                            gr1.dispose();
                            // render
                            final Graphics2D gr2 = result.createGraphics();

                            // The renderer draws the source into the canvas and returns the style
                            // for the result, which the painter and the callback then use.
                            final PaintedImagePosition fStyle = renderer.render( image, style, position, gr2, size);

                            gr2.dispose();
                            final Graphics2D gr3 = result.createGraphics();

                            // Painting on a fresh graphics after the render puts the painter's
                            // output on top of the image.
                            displayer.paint( gr3, new ImageSize( result.getWidth(), result.getHeight()),
                                    fStyle, RenderingTarget.EXPORT);

                            gr3.dispose();

                            // return image
                            callback.onImage( result, fStyle);

                        } catch (Exception e) {
                            // Any rendering or callback failure becomes an error message; if
                            // onImage itself throws, onError follows it.
                            callback.onError( Messages.get("viewer.export.imageproducer.error") + " - " + e.getLocalizedMessage());
                        } finally {
                            // cleanup
                            producer.removeListener(listener);
                            // Runs after both success and error, so every delivered image releases
                            // the producer, the executor and the memory reservation.
                            producer.destroy();
                            OneShotImageExporter.this.destroy();
                            MemoryResources.getInstance().release(budget);
                        }
                    }
                });

            }
        });
        // request the image
        producer.open( position, selection);
    }

    /**
     * Export executor that also acts as a queue provider. Each queue it creates forwards every
     * kind of task to this executor, and flush does nothing, so tasks from all created queues run
     * on this one executor.
     */
    private static class ExportExecutor extends TaskQueue2 implements QueueProvider {
        private ExportExecutor( final String name) {
            super( name);
        }
        public TaskQueue createQueue() {
            return new TaskQueue() {

                public void flush() {
                }

                public void execute(final ProcessExecutable task) {
                    ExportExecutor.this.execute( task);
                }

                public <R>void execute(final ResultTask<R> task) {
                    ExportExecutor.this.execute( task);
                }

                public <I,R>void execute(final ResultConverter<I,R> task, final I value) {
                    ExportExecutor.this.execute( task, value);
                }

                public void execute(final Runnable task) {
                    ExportExecutor.this.execute( task);
                }
            };
        }
    }

    /**
     * Receives the finished image with its final style, or a localized error prefix followed by
     * the failure message.
     */
    public static interface ExportCallback {
        public void onImage( final BufferedImage image, final PaintedImagePosition style);
        public void onError( final String message);
    }
}
