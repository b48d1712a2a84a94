package com.quatetix.mscope.imaging.tile;

import java.awt.image.BufferedImage;

/**
 * A downloaded and composed tile, as kept in the download cache.
 */
public class TileImage extends Tile {

    public TileImage(TileIndex index, BufferedImage image) {
        super(index, image);
    }
}
