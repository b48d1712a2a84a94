/*
 * Exports an ROI snapshot: after the selection, the producer factory settles the requested image
 * position and the snapshot chooser supplies a writer, and either step can cancel. A background
 * task then renders the image once through OneShotImageExporter with the current image selection
 * and passes the result to the writer. Progress is released by the render callback after an error
 * or a written image, or by exportRoi itself when setup ends cancelled. cleanup destroys the
 * renderer before the base class cleans up.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.common.execution.BackgroundTask;
import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.emapiclient.provider.EmapiServiceProvider;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImagePainter;
import com.quatetix.mscope.imaging.util.ImageSelection;
import com.quatetix.mscope.viewer.component.export.common.procedure.AbstractRoiExportProcedure;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProgress;

import java.awt.image.BufferedImage;

/**
 * Exports a snapshot image of the selected ROI.
 */
public class RoiSnapshotProcedure extends AbstractRoiExportProcedure {
    /**
     * Built once per procedure from the slide's render mode at construction, and destroyed in
     * cleanup.
     */
    private final OneShotImageExporter imageRenderer;
    private final SnapshotChooser chooser;
    private final RoiSnapshotContext context;
    private final ImageProducerFactory selector;

    public interface RoiSnapshotContext extends RoiProcedureContext {
        ValueSource2<ImageSelection> getImageSource();
        ValueSource2<DisplayedSlideDescription> getSlideSource();
        ImageRenderer2 getViewSettings();
        ImagePainter getImageDisplay();
        EmapiServiceProvider getEmapiProvider();
    }

    public RoiSnapshotProcedure(SnapshotChooser chooser, ImageProducerFactory selector, SelectionHandler selectionHandler, RoiSnapshotContext context) {
        super(selectionHandler, false, context);
        this.chooser = chooser;
        this.selector = selector;
        this.context = context;
        imageRenderer = new OneShotImageExporter(
                context.getSlideSource().getValue().getRenderMode(),
                context.getViewSettings(),
                context.getImageDisplay(),
                context.getEmapiProvider()
        );
    }

    @Override
    protected void cleanup() {
        try {
            imageRenderer.destroy();
        } finally {
            super.cleanup();
        }
    }

    @Override
    protected void exportRoi(Bounds roi, final PaintedImagePosition pos, final ExportProgress progress) {
        BackgroundTask task = null;
        try {
            RequestedImagePosition selectedPosition = selector.createProducer(roi, pos, progress);
            // NO_POSITION and NO_OP are sentinels compared by identity, so cancellation is
            // signalled by returning those exact instances.
            if (selectedPosition == RequestedImagePosition.NO_POSITION) {
                progress.cancelled(Messages.get("viewer.export.default.cancelling"));
                return;
            }
            final SnapshotChooser.ImageWriter2 writer = chooser.chooseWriter(selectedPosition, progress);
            if (writer == SnapshotChooser.NO_OP) {
                progress.cancelled(Messages.get("viewer.export.default.cancelling"));
                return;
            }
            progress.working(Messages.get("viewer.export.snapshot.working.preparing"));

            final RequestedImagePosition requested = selectedPosition;
            task = new BackgroundTask() {
                @Override
                protected void execute() throws Exception {
                    // The image selection is read when the task runs, not when exportRoi was
                    // called.
                    imageRenderer.exportImage(requested, context.getImageSource().getValue(), new OneShotImageExporter.ExportCallback() {
                        @Override
                        public void onError(String message) {
                            progress.fail(message, null);
                            release(progress);
                        }

                        @Override
                        public void onImage(BufferedImage image, PaintedImagePosition expectedPosition) {
                            try {
                                writer.write(image, expectedPosition, progress);
                                // The writer may already have completed the progress; finished is
                                // reported only when progress is not yet done.
                                if (!progress.isDone())
                                    progress.finished(ExportProgress.DONE);
                            } catch(Exception e) {
                                progress.fail(e.getLocalizedMessage(), e);
                            } finally {
                                release(progress);
                            }
                        }
                    });
                }
            };
        } catch (Exception e) {
            // A setup exception fails the progress and leaves task null, so nothing runs.
            progress.fail(e.getMessage(), e);
        } finally {
            // released here only on cancellation; otherwise the task releases it
            if (progress.isCancelled())
                release(progress);
        }
        // The task is skipped when setup ended cancelled, since the progress was already released
        // above.
        if ((task != null) && !progress.isCancelled()) 
            runTask(task, progress);
    }
}
