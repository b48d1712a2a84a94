/*
 * Contract for an image made of indexed layers that also exposes file information and
 * virtual-image access, with settable magnification and resolution.
 */
package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;

public interface LayeredImage extends ImageFileInfo, VirtualImage {

    public int getLayerCount();

    public FullVirtualImage getLayer(int index);

    public void setMagnification(int mag);

    public void setResolution(double res);
}
