package com.quatetix.mscope.imaging.tile.sets;

/**
 * The tile sets built for an area of a viewport, one per selected image.
 */
public interface ViewportTileSet extends TileSet2 {
}
