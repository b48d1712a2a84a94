package com.quatetix.mscope.imaging.tile;

import java.awt.image.BufferedImage;

/**
 * A tile decoded from a virtual image; its pixel offset is set after decoding when the image gives one.
 */
public class ImageTile extends Tile {

    public ImageTile(TileIndex index, BufferedImage image) {
        super(index, image);
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
}
