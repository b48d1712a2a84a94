package com.quatetix.mscope.ems.imaging.virtual;

/**
 * One layer of a pyramid that knows its own scale relative to the full-resolution layer.
 */
public interface TileSource extends FullVirtualImage {

    /** The scale of this layer relative to the full-resolution layer (1 for the base layer, 0.5 for the next ...). */
    double getScale();
}
