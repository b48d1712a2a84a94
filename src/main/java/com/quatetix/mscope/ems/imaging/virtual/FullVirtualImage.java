package com.quatetix.mscope.ems.imaging.virtual;

/**
 * Interface that simply combines the TiledImageInfo and VirtualImage
 * interfaces, to be able to pass around something that implements both
 * interfaces.
 *
 */
public interface FullVirtualImage extends TiledImageInfo, VirtualImage {
    /**
     * Returns the approximate magnification of an unscaled image.
     *
     * @return The magnification
     */
    double getMagnification();
}
