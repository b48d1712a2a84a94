package com.quatetix.mscope.imaging.tile;

/**
 * Column and row of a tile, as named by the tile set builder.
 */
public class TilePosition extends TileCoordinate {

    public TilePosition(int column, int row) {
        super(column, row);
    }
}
