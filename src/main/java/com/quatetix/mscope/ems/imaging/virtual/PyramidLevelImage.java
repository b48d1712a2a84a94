package com.quatetix.mscope.ems.imaging.virtual;

import viewer.display.PhysicalSlideView;

public interface PyramidLevelImage extends VirtualImage{
    /**
     * Returns the width of a level image
     *
     * @param pLevel The level
     * @return The width
     */
    int getLevelWidth(int pLevel);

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
     * Returns the number of levels in image.
     * @return the number of levels in image.
     */
    int getLevelCount();

    /**
     * Returns the approximate magnification of an unscaled image.
     *
     * @return The magnification
     */
    double getMagnification();
}
