package com.quatetix.mscope.ems.imaging.virtual.type.mscopejar;

import com.quatetix.mscope.imaging.tile.TileIndex;

/**
 * One layer of one quality in an mScope jar: its size, tile size and tiles.
 */
public interface JarLayer {

    /** The scale relative to the full-resolution layer, or a value &lt;= 0 if the jar does not say. */
    double getRelativeMagnification();

    int getWidth();

    int getHeight();

    int getTileWidth();

    int getTileHeight();

    JarTile[] getTiles();

    /** The tile at the column and row of the index, or null if the layer lacks it. */
    JarTile findTile(TileIndex index);

    /** Frees the tile data held in memory or in temporary files. */
    void releaseTiles();
}
