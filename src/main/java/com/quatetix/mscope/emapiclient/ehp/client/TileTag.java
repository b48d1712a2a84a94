package com.quatetix.mscope.emapiclient.ehp.client;

import viewer.display.PhysicalImage3;

import com.quatetix.mscope.imaging.tile.TileIndex;

/**
 * A tile to download: its index and the image segment it belongs to. Tags are equal when their tile
 * indexes are.
 */
class TileTag {

    private final TileIndex tileId;
    private final PhysicalImage3 segment;

    TileTag(TileIndex tileId, PhysicalImage3 segment) {
        this.tileId = tileId;
        this.segment = segment;
    }

    public TileIndex getTileId() {
        return tileId;
    }

    /**
     * @return the image segment of the tile, null when it is not known
     */
    public PhysicalImage3 getSegment() {
        return segment;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof TileTag && tileId.equals(((TileTag) o).tileId));
    }

    @Override
    public int hashCode() {
        return tileId.hashCode();
    }

    @Override
    public String toString() {
        return tileId.toString();
    }
}
