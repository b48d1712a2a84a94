/*
 * Contract for turning a viewport, an area and an image selection into one ViewportTileSet.
 */
package com.quatetix.mscope.imaging.util;

import viewer.display.ImageLayer;

import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.imaging.tile.sets.ViewportTileSet;

public interface TileSetBuilder {
    ViewportTileSet buildTileSet(ImageLayer viewport,
                                 MediaScale area,
                                 ImageSelection imageSelection);
}
