/*
 * Describes an image whose layers can be told their owning image and position, and can be copied.
 */
package viewer.display;

import com.quatetix.mscope.imaging.slides.physical.ImageInfo;
import com.quatetix.mscope.imaging.slides.physical.LayerInfo;

public interface PhysicalImage2 extends ImageInfo {

    public interface PhysicalImageLayer extends LayerInfo {

        public void setImage(ImageInfo image);

        public void setIndex(int index);

        public PhysicalImageLayer copy();
    }
}
