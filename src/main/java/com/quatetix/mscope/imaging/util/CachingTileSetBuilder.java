/*
 * Wraps another TileSetBuilder and remembers the last ViewportTileSet it produced, so repeated
 * builds that yield an equal set hand back the same earlier instance.
 */
package com.quatetix.mscope.imaging.util;

import viewer.display.ImageLayer;

import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.imaging.tile.sets.ViewportTileSet;

public class CachingTileSetBuilder implements TileSetBuilder {
    private final TileSetBuilder delegate;
    /**
     * Null until the first build; the first result is stored then, because no result equals null.
     */
    private ViewportTileSet cachedTileSet = null;

    public CachingTileSetBuilder(TileSetBuilder delegate) {
        this.delegate = delegate;
    }

    @Override
    public ViewportTileSet buildTileSet(ImageLayer viewport,
                                        MediaScale area,
                                        ImageSelection imageSelection) {
        ViewportTileSet tileSet = delegate.buildTileSet(viewport, area, imageSelection);
        // Keep returning the earlier instance as long as the new one is equal to it
        if (!tileSet.equals(cachedTileSet)) {
            cachedTileSet = tileSet;
        }

        return cachedTileSet;
    }
}
