package com.quatetix.mscope.emapiclient.ehp.client;

import viewer.display.ImageResult;
import viewer.display.ImageUtils;
import viewer.display.TileComposer;

import com.quatetix.mscope.common.cache.TileCache;
import com.quatetix.mscope.common.execution.ResultSink;
import com.quatetix.mscope.imaging.tile.Tile;
import com.quatetix.mscope.imaging.tile.TileImage;
import com.quatetix.mscope.imaging.tile.TileIndex;

import java.awt.image.BufferedImage;

/**
 * Receives downloaded tile results, stores them in the tile cache and, when a
 * {@link com.quatetix.mscope.emapiclient.ehp.client.TileDownloadProgressTracker} is given, marks the tile as done.
 */
class TileExecutableResultHandler implements ResultSink {
    private final TileCache<TileIndex, Tile> cache;
    private final TileDownloadProgressTracker progressTracker;

    /**
     * Without a tracker, tiles are only cached here; marking them done is left to the caller's
     * listeners.
     */
    public TileExecutableResultHandler(TileCache<TileIndex, Tile> cache) {
        this.cache = cache;
        this.progressTracker = null;
    }

    public TileExecutableResultHandler(
            TileCache<TileIndex, Tile> cache,
            TileDownloadProgressTracker progressTracker
    ) {
        this.cache = cache;
        this.progressTracker = progressTracker;
    }

    public void handleResult(ImageResult<DownloadedTileTag> result) {
        // null results are ignored
        if (result != null) {
            final DownloadedTileTag tag = result.getKey();
            final TileIndex tileId = tag.getTileId();
            // The raw image is composed using the tile geometry carried by the tag's segment.
            BufferedImage composedImage = TileComposer.composeTile(
                    result.getImage(), tag.getSegment().getTile(), ImageUtils.factory
            );

            TileImage tileImage = new TileImage(tileId, composedImage);

            // Respect absolute placement data reported by the server
            tileImage.setAbsX(tag.getAbsX());
            tileImage.setAbsY(tag.getAbsY());


            // Insert image data into tile cache.
            cache.put(tileId, tileImage);
            // Marking done only after cache.put means contains() is already true once the tile
            // leaves the in-progress set.
            if (progressTracker != null) {
                progressTracker.markDone(tileId);
            }
        }
    }

    @Override
    public void onResult(Object mappedResult) {
        // Any result that is not an ImageResult fails here with ClassCastException.
        handleResult((ImageResult<DownloadedTileTag>) mappedResult);
    }
}
