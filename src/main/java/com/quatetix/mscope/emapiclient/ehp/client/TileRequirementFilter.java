package com.quatetix.mscope.emapiclient.ehp.client;

import com.quatetix.mscope.common.cache.TileCache;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.sets.TileSet2;

/**
 * Tells whether a tile is still needed: it belongs to the tiles of the current view and is not cached
 * yet. Tiles of an older view are not needed any more and their downloads can be dropped.
 */
class TileRequirementFilter {

    private final TileCache<TileIndex, ?> cache;
    private volatile TileSet2 required;

    TileRequirementFilter(TileCache<TileIndex, ?> cache) {
        this.cache = cache;
    }

    /**
     * @param tiles the tiles of the current view
     */
    public void setTileSet(TileSet2 tiles) {
        this.required = tiles;
    }

    /**
     * Forgets the current view: no tile is needed until the next {@link #setTileSet(TileSet2)}.
     */
    public void reset() {
        this.required = null;
    }

    public boolean isRequired(TileTag tile) {
        TileSet2 tiles = required;
        return tiles != null && tiles.containsTile(tile.getTileId()) && !cache.contains(tile.getTileId());
    }
}
