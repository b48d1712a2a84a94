/*
 * Registers a highlight export action whose run starts an ROI selection that extracts the chosen
 * region of the current presentation through a media highlight service. The service client is
 * opened once in the constructor when the configuration provides a highlight URL; otherwise it
 * stays null and the SlideChangeWatcher keeps the action disabled. Each export call creates its
 * own watcher and action binding, adds the binding to the export action collection and returns an
 * ActionResult that undoes exactly that registration.
 */
package viewer.display;

import java.net.URL;

import javax.swing.JComponent;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.mediacomm.MediaCommChannel;
import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.media.comm.client.service.mediahighlight.MediaHighlightApi;
import com.quatetix.mscope.media.comm.client.service.mediahighlight.MediaHighlightApiImpl;
import com.quatetix.mscope.viewer.common.selection.SelectionContext;
import com.quatetix.mscope.viewer.component.export.ExportAction;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportActionBinding;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProcedure;
import com.quatetix.mscope.viewer.component.export.common.procedure.RoiProcedureContextImpl;

/**
 * Highlights image or part of it on a media.
 */
public class HighlightExportAction implements com.quatetix.mscope.viewer.component.export.ExportOperation {
    private final MediaHighlightApi highlightApi;
    private final Action2 actionDispatcher;
    private final ViewerConfig viewState;
    private final ActionExecutor executor;

    public HighlightExportAction(MediaCommChannel mediaComm, Action2 actionDispatcher, ViewerConfig viewState, ActionExecutor executor) {
        this.actionDispatcher = actionDispatcher;
        this.viewState = viewState;
        this.executor = executor;
        final URL mediaHighlightUrl = viewState.getMediaHighlightUrl();
        // Null when no highlight URL is configured; the watcher's isEnabled checks for that before
        // the action can be offered.
        highlightApi = mediaHighlightUrl != null ? new MediaHighlightApiImpl(mediaComm.open(mediaHighlightUrl)) : null;
    }

    @Override
    public ActionResult export(final Page page, final SelectionContext selection, final ExportActionCollection actions, ActionModifier modifier, final ExportProcedure procedure, JComponent actionHost) {
        ObservableValue<DisplayedSlideDescription> slideSource = page.getSlideDescriptions();
        // The watcher is passed to the binding as its enable condition and fires a state change
        // whenever the page's slide description changes.
        final SlideChangeWatcher watcher = new SlideChangeWatcher(highlightApi, slideSource, viewState);
        final ExportActionBinding<ExportAction> binding = new ExportActionBinding<ExportAction>(ExportAction.HIGHLIGHT, new ActionFactoryProvider() {
            @Override
            public Action2 createAction(String name) {
                return new Action2() {
                    @Override
                    public void run() {
                        // start ROI selection with image extraction procedure
                        new ImageExtractionProcedure(actionDispatcher, new SelectionActionAdapter(selection), new HighlightExportContext(highlightApi, procedure, executor, page)).execute();
                    }
                };
            }
        }, selection, watcher, modifier);
        actions.addAction(binding);

        // Deactivation removes the binding from the collection before destroying it, then destroys
        // the watcher, which unregisters it from the slide source.
        return new ActionResult() {
            @Override
            public void deactivate() {
                actions.removeAction(binding);
                binding.destroy();
                watcher.destroy();
            }
        };
    }
 
    /**
     * Supplies the image extraction procedure with the page's current presentation and the shared
     * highlight client, on top of the page, procedure and executor held by
     * RoiProcedureContextImpl.
     */
    private static class HighlightExportContext extends RoiProcedureContextImpl implements ImageExtractionProcedure.ImageExtractionContext {
        private final MediaHighlightApi highlightApi;

        private HighlightExportContext(MediaHighlightApi highlightApi, ExportProcedure procedure, ActionExecutor executor, Page page) {
            super(page, procedure, executor);
            this.highlightApi = highlightApi;
        }

        @Override
        public ValueSource2<AnnotationLayer> getSlideSource() {
            // Each getValue call reads the page's slide description at that moment, so the
            // procedure gets the presentation shown when it is constructed.
            return new ValueSource2<AnnotationLayer>() {
                public AnnotationLayer getPresentation() {
                    return page.getSlideDescription().getValue().getPresentation();
                }

                @Override
                public AnnotationLayer getValue() {
                    return getPresentation();
                }
            };
        }

        @Override
        public MediaHighlightApi getHighlightApi() {
            return highlightApi;
        }
    }
}
