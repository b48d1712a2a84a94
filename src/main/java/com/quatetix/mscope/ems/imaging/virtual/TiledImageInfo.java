package com.quatetix.mscope.ems.imaging.virtual;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.io.IOException;

/**
 * The meta data of a tiled image.
 *
 */
public interface TiledImageInfo {
    /**
     * Width of a tiled image.
     *
     * @return The width
     * @throws MScopeException If something went wrong calculating the image width
     */
    int getWidth() throws MScopeException, IOException;

    /**
     * Height of a tiled image.
     *
     * @return The height
     * @throws MScopeException If something went wrong calculating the image height
     */
    int getHeight() throws MScopeException, IOException;

    /**
     * Number of tile columns in the tiled image.
     *
     * @return The number of tile columns
     * @throws MScopeException
     */
    int getTileColumns() throws MScopeException, IOException;

    /**
     * Number of tile rows in the tiled image.
     *
     * @return The number of tile rows
     * @throws MScopeException
     */
    int getTileRows() throws MScopeException, IOException;

    /**
     * The X scale of the current level compared to full resolution
     *
     * @return The X scale
     */
    float getScaleX() throws MScopeException, IOException;

    /**
     * The Y scale of the current level compared to full resolution
     *
     * @return The Y scale
     */
    float getScaleY() throws MScopeException, IOException;

    /**
     * Retrieves the tile at the given index.
     */
    Tile getTile(TileIndex index) throws MScopeException, TileIndexException, IOException;
}
