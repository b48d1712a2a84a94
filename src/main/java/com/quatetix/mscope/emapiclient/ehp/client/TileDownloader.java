package com.quatetix.mscope.emapiclient.ehp.client;

import viewer.display.TilePosition;

import com.quatetix.mscope.imaging.tile.sets.TileSet2;

/**
 * Downloads the tiles of a view from an EHP server into the tile cache.
 */
interface TileDownloader {

    /**
     * Starts downloading the tiles of the given sets that are neither cached nor in progress.
     *
     * @param innerTiles the tiles of the visible area, downloaded first
     * @param outerTiles the tiles around it; the same set when there is no outer ring
     * @param position   the position the tiles are downloaded for
     */
    void download(TileSet2 innerTiles, TileSet2 outerTiles, TilePosition position);
}
