/*
 * Builds the requested image position for exporting a selected region at a magnification the user
 * picks in a dialog. An empty selection or a cancelled dialog yields NO_POSITION. Otherwise the
 * chosen zoom is applied to the painted image's viewport, and the selection's center, the media
 * source and the rotated size are combined into the request.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProgress;

import javax.swing.JComponent;

/**
 * Creates a producer that allows the user to select a magnification for a
 * selection region.
 */
class MagSelectionExporter implements ImageProducerFactory {

    private final JComponent component;

    MagSelectionExporter(JComponent component) {
        this.component = component;
    }

    @Override
    public RequestedImagePosition createProducer(Bounds selection, PaintedImagePosition maxImage,
            ExportProgress progressIndicator) {
        RequestedImagePosition producer;
        // A selection of zero width or height skips the prompt and dialog entirely.
        if (selection.getWidth() == 0 || selection.getHeight() == 0) {
            producer = RequestedImagePosition.NO_POSITION;
        } else {
            progressIndicator
                    .prompt(Messages.get("viewer.export.default.userinput.magselection"));
            System.gc();
            ZoomLevel zoomLevel = DialogFactories.resolutionPicker(
                    new DefaultItemResolver(new PixelCountFilter()), component).pick(selection,
                    maxImage);
            // A null zoom level means the picker returned no choice.
            if (zoomLevel == null) {
                producer = RequestedImagePosition.NO_POSITION;
            } else {
                // The current viewport is reused when the chosen level is the same object as its
                // zoom; otherwise a viewport at the chosen zoom is derived from it. The painted
                // layout must be a SlideViewport for either cast to succeed.
                SlideViewport vp = zoomLevel == ((SlideViewport) maxImage.getLayout()).getZoom() ? (SlideViewport) maxImage.getLayout() :
                        ((SlideViewport) maxImage.getLayout()).selectZoom(zoomLevel);
                MediaSource source = maxImage.getMode();
                // The viewport's size is turned to match the source's rotation before it is paired
                // with the selection bounds.
                ImageSize size = MediaMath.rotatedSize(vp.getSize(), source);
                RelativeLocation location = PositionUtils.toScreenLocation(selection.getCenter(),
                        maxImage);
                producer = new RequestedImagePositionImpl(vp, location, source, new ImageSize(
                        selection, size));
            }
        }
        return producer;
    }

}
