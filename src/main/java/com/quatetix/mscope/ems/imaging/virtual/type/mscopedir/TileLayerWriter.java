package com.quatetix.mscope.ems.imaging.virtual.type.mscopedir;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.ems.imaging.virtual.TileDataSource;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.io.IOException;

/**
 * Writes tiles, layer by layer, into a slide's ".mscopedir" directory.
 */
public interface TileLayerWriter {

    /** Starts a layer of the given full size, cut into tiles of the given size. */
    void addLayer(TileLayerKey layer, ImageSize fullSize, ImageSize tileSize) throws IOException;

    /** Stores the encoded tile at column tx, row ty of the layer. */
    void writeTile(TileLayerKey layer, int tx, int ty, byte[] tile) throws IOException;

    boolean hasTile(TileLayerKey layer, int tx, int ty);

    /** Finishes the layers: closes their data files and writes their indexes. */
    void flushIndexes() throws IOException;

    /** Reads back the tiles written so far. */
    TileDataSource getSource();
}
