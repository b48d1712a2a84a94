package com.quatetix.mscope.imaging.tile;

import java.awt.image.BufferedImage;

/**
 * A decoded tile: its index and its image.
 */
public class Tile implements LoadedTile {

    private final TileIndex index;
    private final BufferedImage image;
    /** The pixel position the tile is placed at, -1 when it sits at its grid position. */
    protected int offsetX = -1;
    protected int offsetY = -1;

    public Tile(TileIndex index, BufferedImage image) {
        this.index = index;
        this.image = image;
    }

    public TileIndex getIndex() {
        return index;
    }

    @Override
    public BufferedImage getImage() {
        return image;
    }

    @Override
    public int getTileX() {
        return index.getX();
    }

    @Override
    public int getTileY() {
        return index.getY();
    }

    @Override
    public int getOffsetX() {
        return offsetX;
    }

    @Override
    public int getOffsetY() {
        return offsetY;
    }

    @Override
    public String toString() {
        return "Tile " + index + (offsetX >= 0 && offsetY >= 0 ? " (at " + offsetX + "," + offsetY + ")" : "");
    }
}
