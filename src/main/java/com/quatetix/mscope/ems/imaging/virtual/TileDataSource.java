package com.quatetix.mscope.ems.imaging.virtual;

import com.quatetix.mscope.imaging.tile.TileIndex;

import java.io.IOException;

/**
 * Gives the encoded bytes (usually JPEG) of stored tiles.
 */
public interface TileDataSource {

    /**
     * @return the encoded tile data, an empty array if the tile is not stored
     */
    byte[] readTile(TileIndex index) throws IOException;
}
