package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.ems.imaging.virtual.TileDataSource;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.io.File;
import java.io.IOException;

/**
 * Writes the lower quality tiles of a slide (a Hamamatsu file, an SVS ...) into the mscopedir tile store beside the
 * slide file; closing it writes the tile indexes.
 */
public class HamamatsuTileFileWriter extends IndexedTileWriter implements TileWriter {

    private int layerCount;

    /**
     * @param slideFile the slide whose light version is written
     * @param quality the JPEG quality the tiles are written at (part of the names of the tile files)
     */
    public HamamatsuTileFileWriter(File slideFile, float quality) {
        super(slideFile, quality);
    }

    /**
     * Sets the quality of the layers added afterwards.
     */
    @Override
    public void setQuality(float quality) {
        this.quality = quality;
    }

    @Override
    public void addLayer(TileLayerKey key, ImageSize layerSize, ImageSize tileSize) throws IOException {
        super.addLayer(key, layerSize, tileSize);
        layerCount = Math.max(layerCount, key.getLayerId() + 1);
    }

    /**
     * @return the number of layers of the pyramid added so far (the highest layer added, plus one)
     */
    @Override
    public int getLayerCount() {
        return layerCount;
    }

    /**
     * @return the tiles written so far, to read back
     */
    @Override
    public TileDataSource getTileStore() {
        return getSource();
    }

    /**
     * Writes the indexes of the layers.
     */
    @Override
    public void close() throws IOException {
        flushIndexes();
    }
}
