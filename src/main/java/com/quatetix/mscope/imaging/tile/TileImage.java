package com.quatetix.mscope.imaging.tile;

import java.awt.image.BufferedImage;

/**
 * A downloaded and composed tile, as kept in the download cache.
 */
public class TileImage extends Tile {

    public TileImage(TileIndex index, BufferedImage image) {
        super(index, image);
    }

    /** Places the tile at the pixel column the server reported (-1 when it did not say). */
    public void setAbsX(int absX) {
        this.offsetX = absX;
    }

    /** Places the tile at the pixel row the server reported (-1 when it did not say). */
    public void setAbsY(int absY) {
        this.offsetY = absY;
    }
}
