/*
 * Read-only image view that adds indexed layer access and a copy operation.
 */
package viewer.display;

import com.quatetix.mscope.imaging.slides.physical.ImageInfo;
import com.quatetix.mscope.imaging.slides.physical.LayerInfo;

public interface PhysicalImageView extends ImageInfo {

    LayerInfo getLayer(int layerIndex);

    PhysicalImageView copy();
}
