package com.quatetix.mscope.ems.imaging.virtual;

import viewer.display.PhysicalSlideView;

/**
 * A single level of a pyramid image. getMagnification() and getResolution() return 0 when the
 * value is unknown, so callers must check before dividing by them.
 */
public interface PyramidLevelImage extends VirtualImage{
    /**
     * Returns the number of layers of an image
     *
     * @param imageIndex The image
     * @return The number of layers
     */
    int getLayerCount(int imageIndex);

    /**
     * Returns the tile grid for this image
     *
     * @return The tile grid
     */
    PhysicalSlideView getTileGrid();

    /**
     * Returns the width of the image.
     * @return The image's pixel width
     */
    int getWidth();

    /**
     * Returns the pixel height of the image.
     * @return The image's pixel height
     */
    int getHeight();

    /**
     * Returns the optical (objective) magnification of the unscaled image, e.g. 20 or 40 (0 if unknown).
     * @return the magnification
     */
    int getMagnification();

    /**
     * Returns the resolution of the unscaled image, in microns per pixel (0 if unknown).
     *
     * @return The resolution
     */
    double getResolution();
}
