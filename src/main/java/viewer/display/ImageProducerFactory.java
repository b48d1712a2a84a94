/*
 * Creates the image request for an export from the display bounds, a painted style and the export
 * progress.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProgress;

public interface ImageProducerFactory {

    public RequestedImagePosition createProducer( Bounds displayBounds, PaintedImagePosition style, ExportProgress procedure);
}
