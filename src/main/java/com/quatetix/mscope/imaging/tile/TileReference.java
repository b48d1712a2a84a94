package com.quatetix.mscope.imaging.tile;

/**
 * A tile of a segment, named by the tile set builder; equal to the {@link TileIndex} of the same tile.
 */
public class TileReference extends TileIndex {

    public TileReference(TileLayerKey layerKey, TilePosition position) {
        super(layerKey, position);
    }
}
