/*
 * Adapts a Page to the snapshot context, each getter handing back the matching page source or
 * component, with the EmapiServiceProvider taken from the window state's provider mode.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImagePainter;
import com.quatetix.mscope.emapiclient.provider.EmapiServiceProvider;
import com.quatetix.mscope.imaging.util.ImageSelection;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProcedure;
import com.quatetix.mscope.viewer.component.export.common.procedure.RoiProcedureContextImpl;

/**
 * Default export procedure host implementation.
 */
public class SlideRoiSnapshotContext extends RoiProcedureContextImpl implements RoiSnapshotProcedure.RoiSnapshotContext {
    public SlideRoiSnapshotContext(Page page, ExportProcedure procedure, ActionExecutor executor) {
        super(page, procedure, executor);
    }

    @Override
    public ValueSource2<ImageSelection> getImageSource() {
        // Returned as a source, so callers read the image selection at the time they call
        // getValue.
        return page.getDataValue();
    }

    @Override
    public ValueSource2<DisplayedSlideDescription> getSlideSource() {
        return page.getSlideDescription();
    }

    @Override
    public ImageRenderer2 getViewSettings() {
        return page.getRenderer();
    }

    @Override
    public ImagePainter getImageDisplay() {
        return page.getImagePainter();
    }

    @Override
    public EmapiServiceProvider getEmapiProvider() {
        // Read through the page's window state on every call rather than stored.
        return page.getWindowState().getProviderMode();
    }
}
