/*
 * Zoom step with scale, magnification and pixel size, linked to its neighbours and comparable for
 * ordering.
 */
package viewer.display;

import com.quatetix.mscope.imaging.slides.SlideSummary;

public interface ZoomLevel extends SlideSummary, Comparable<ZoomLevel> {

    double getPixelSize();

    @Override
    double getScale();

    String getName();

    boolean isDefault();

    double getMagnification();

    boolean isFixed();

    ZoomLevel getNext();

    boolean isLast();

    ZoomLevel getPrevious();

}
