package com.quatetix.mscope.imaging.tile;

import java.awt.image.BufferedImage;

/**
 * A tile whose image is in memory, with its grid position and an image-specific pixel offset.
 */
public interface LoadedTile {

    BufferedImage getImage();

    /** Column of the tile. */
    int getTileX();

    /** Row of the tile. */
    int getTileY();

    /** Pixel position the tile is placed at instead of its grid position (e.g. fluorescence images), -1 if none. */
    int getOffsetX();

    int getOffsetY();
}
