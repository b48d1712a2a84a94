package com.quatetix.mscope.imaging.slides.physical;

import com.quatetix.mscope.common.media.MediaType2;

/**
 * A pyramid layer of an image of a physical slide.
 */
public interface LayerInfo extends Comparable<Object> {

    int getIndex();

    double getMicronsPerPixel();

    /** The magnification of the layer (the slide readers' name for it, see {@link LayerSpec}). */
    double getMicronsPerTile();

    /** The scale of the layer relative to its image's full resolution (the readers' name for it, see {@link LayerSpec}). */
    double getMicronsPerLayer();

    /** Number of tile columns and rows. */
    MediaType2 getTileCount();

    ImageInfo getImage();

    Iterable<Integer> getZLevels();

    boolean hasMultipleZLevels();

    LayerKey getKey();

    MaximumTileDisplacement getMaximumTileDisplacement();
}
