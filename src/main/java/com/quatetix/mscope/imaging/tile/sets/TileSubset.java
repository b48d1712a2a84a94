package com.quatetix.mscope.imaging.tile.sets;

import viewer.display.PhysicalImage3;

import com.quatetix.mscope.imaging.tile.TileIndex;

/**
 * Tiles of one image of a slide, as they are fetched: the image and its tiles from the centre outwards.
 */
public interface TileSubset {

    PhysicalImage3 getSlide();

    /** The tiles from the centre of the set outwards. */
    Iterable<TileIndex> spiralOrder();
}
