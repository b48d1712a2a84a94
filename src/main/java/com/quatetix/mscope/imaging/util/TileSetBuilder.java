package com.quatetix.mscope.imaging.util;

import viewer.display.SlideViewport;

import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.imaging.tile.sets.ViewportTileSet;

public interface TileSetBuilder {
    ViewportTileSet buildTileSet(SlideViewport viewport,
                                 MediaScale area,
                                 ImageSelection imageSelection);
}
