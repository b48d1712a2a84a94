/*
 * Slide information that also exposes the reference grid origin images measure from.
 */
package viewer.display;

import com.quatetix.mscope.common.media.PhysicalPoint;
import com.quatetix.mscope.imaging.slides.physical.SlideInfo;

interface SlideGridReference extends SlideInfo {

    public PhysicalPoint getReferenceGridOrigin();

}
