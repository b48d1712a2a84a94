/*
 * Slide information that also hands out individual images by index.
 */
package viewer.display;

import com.quatetix.mscope.imaging.slides.physical.SlideInfo;

public interface PhysicalSlideView extends SlideInfo {

    PhysicalImageView getImage(int index);

}
