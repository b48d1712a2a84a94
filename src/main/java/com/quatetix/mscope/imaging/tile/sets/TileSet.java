package com.quatetix.mscope.imaging.tile.sets;

import com.quatetix.mscope.common.media.MediaRegion;
import com.quatetix.mscope.imaging.tile.TileIndex;

/**
 * A set of tiles of one slide, with the region, resolution, level and scale it was created for.
 */
public interface TileSet extends TileSubset {

    /**
     * Iteration order depends on the implementation: column-major for RectangularTileSet, sorted
     * for MutableTileSet.
     */
    Iterable<TileIndex> allTiles();

    boolean containsTile(TileIndex tile);

    int tileCount();

    boolean coversRegion(MediaRegion region);

    /**
     * In tile coordinates, while coversRegion takes slide coordinates.
     */
    MediaRegion getRegion();

    double getResolution();

    int getLevel();

    double getScale();

}
