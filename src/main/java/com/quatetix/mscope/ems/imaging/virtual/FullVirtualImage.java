package com.quatetix.mscope.ems.imaging.virtual;

/**
 * Interface that simply combines the TiledImageInfo and VirtualImage
 * interfaces, to be able to pass around something that implements both
 * interfaces.
 *
 */
public interface FullVirtualImage extends TiledImageInfo, VirtualImage {
    /**
     * Returns the resolution of the unscaled image, in microns per pixel (0 if unknown).
     *
     * @return The resolution
     */
    double getResolution();
}
