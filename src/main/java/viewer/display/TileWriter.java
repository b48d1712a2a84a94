package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.ems.imaging.virtual.TileDataSource;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.io.Closeable;
import java.io.IOException;

/**
 * Writes the (JPEG encoded) tiles of the layers of a slide; closing it completes the written tile set.
 */
public interface TileWriter extends Closeable {

    /**
     * Sets the JPEG quality (0..1) the tiles are encoded with.
     */
    void setQuality(float quality);

    /**
     * Declares a layer before its tiles are written.
     *
     * @param key the layer and z-level
     * @param layerSize the size of the layer
     * @param tileSize the size of its tiles
     */
    void addLayer(TileLayerKey key, ImageSize layerSize, ImageSize tileSize) throws IOException;

    /**
     * Writes the tile at the given column and row of a declared layer.
     */
    void writeTile(TileLayerKey key, int column, int row, byte[] data) throws IOException;

    /**
     * @return the number of layers of the pyramid declared so far (the highest layer declared, plus one)
     */
    int getLayerCount();

    /**
     * @return the tiles written so far, to read them back
     */
    TileDataSource getTileStore();
}
