/*
 * Decides, per layer and target image size, whether a layer goes into an export. ACCEPT_ALL admits
 * every layer for any size.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;

public interface ImageExportFilter {

    public static final ImageExportFilter ACCEPT_ALL = new ImageExportFilter() {
        public boolean accepts( final ImageLayer layer, final ImageSize imageSize) {
            return true;
        }
    };

    public boolean accepts( final ImageLayer layer, ImageSize imageSize);

}
