/*
 * Picks where and how a rendered snapshot is written; returning NO_OP, a writer that does nothing,
 * tells RoiSnapshotProcedure to cancel.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProgress;

import java.awt.image.BufferedImage;

/**
 * Chooses an image writer to export image to a file.
 */
public interface SnapshotChooser {
    interface ImageWriter2 {
        void write(BufferedImage image, PaintedImagePosition position, ExportProgress progress);
    }

    /**
     * Compared by identity in RoiSnapshotProcedure, so only this instance signals cancellation.
     */
    ImageWriter2 NO_OP = new ImageWriter2() {
        @Override
        public void write(BufferedImage image, PaintedImagePosition position, ExportProgress progress) { }
    };


    ImageWriter2 chooseWriter(RequestedImagePosition requestedPosition, ExportProgress progress);
}
