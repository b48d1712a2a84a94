/*
 * Runs after the user selects an ROI: a background task asks the media highlight service to
 * extract that region of the presentation captured at construction. Completion is not awaited; a
 * timer fires three seconds after the request, performs the system action on the dispatcher, marks
 * progress finished and releases it. Failures cancel the timer and fail the progress.
 */
package viewer.display;

import java.util.Timer;
import java.util.TimerTask;

import com.quatetix.mscope.common.execution.BackgroundTask;
import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.media.comm.client.service.mediahighlight.MediaHighlightApi;
import com.quatetix.mscope.viewer.component.export.common.procedure.AbstractRoiExportProcedure;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProgress;

/**
 * Manager for extraction a part of presentation as image.
 */
class ImageExtractionProcedure extends AbstractRoiExportProcedure {

    private final MediaHighlightApi highlightApi;
    private final AnnotationLayer slide;
    private final Action2 actionDispatcher;

    public interface ImageExtractionContext extends RoiProcedureContext {
        ValueSource2<AnnotationLayer> getSlideSource();
        MediaHighlightApi getHighlightApi();
    }


    ImageExtractionProcedure(Action2 actionDispatcher, SelectionHandler selectionHandler, ImageExtractionContext context) {
        super(selectionHandler, false, context);
        this.actionDispatcher = actionDispatcher;
        // The slide is read once here, so later slide changes do not affect a running extraction.
        slide = context.getSlideSource().getValue();
        highlightApi = context.getHighlightApi();
    }

    @Override
    protected void exportRoi(final Bounds roi, final PaintedImagePosition pos, final ExportProgress progress) {
        BackgroundTask task = new BackgroundTask() {
            @Override
            protected void execute() throws Exception {
                // Created per task so a failure can cancel the pending finish callback; the
                // callback cancels it as well, ending the timer's thread.
                final Timer timer = new Timer();
                try {
                    progress.working(Messages.get("viewer.image_extraction.inprogress"));
                    Bounds viewPortBounds;
                    // With mode NONE the ROI is used as the viewport bounds unchanged; otherwise
                    // it is shifted into screen coordinates of the painted image.
                    if(pos.getMode() == MediaSource.NONE) {
                        viewPortBounds = roi;
                    } else {
                        viewPortBounds = PositionUtils.toScreenViewShifted(roi, pos);
                    }
                    highlightApi.extractImage(slide, viewPortBounds, roi, pos.getMode());
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                actionDispatcher.perform("system");
                                progress.finished(Messages.get("viewer.image_extraction.success"));
                                timer.cancel();
                            } finally {
                                // Release happens here on the timer thread after success, or in
                                // the outer finally block when progress reports cancellation.
                                release(progress);
                            }
                        }
                    }, 3000l);
                } catch (Exception e) {
                    timer.cancel();
                    progress.fail(Messages.get("viewer.image_extraction.error"), e);
                } finally {
                    if(progress.isCancelled())
                        release(progress);
                }
            }
        };
        runTask(task, progress);
    }
}
