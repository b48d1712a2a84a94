package com.quatetix.mscope.imaging.tile;

import java.awt.image.BufferedImage;

/**
 * A tile kept in the tile cache.
 */
public class TileData extends Tile {

    public TileData(TileIndex index, BufferedImage image) {
        super(index, image);
    }
}
