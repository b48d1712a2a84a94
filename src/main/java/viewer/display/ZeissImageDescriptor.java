/*
 * Combines layer geometry and full virtual image contracts with background color, compression flag
 * and magnification.
 */
package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LayerGeometry;

import java.awt.Color;

public interface ZeissImageDescriptor extends LayerGeometry, FullVirtualImage {
    Color getBackgroundColor();

    boolean isCompressed();

    int getMagnification();
}
