package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.ems.imaging.virtual.TileDataSource;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Logger;

/**
 * Writes the tiles of a slide file into indexed tile files next to it (one data and one index file per layer and
 * quality, see {@link IndexedTileWriter}); the indexes are written when it is closed. The files are written into a
 * folder of their own and take the place of those of the same names when it is closed, so that a slide read through
 * its tile files (a TIFF with its {@code .mscopedir}) can be retiled from them.
 */
public class TiledFileWriter implements TileWriter {

    private static final Logger LOG = Logger.getLogger(TiledFileWriter.class);

    private final IndexedTileWriter writer;
    private final File target;
    private final File staging;
    private int layerCount;

    /**
     * @param source the slide file the tiles are made for
     * @param quality the JPEG quality (0..1) of the tiles, which also names the tile files
     */
    public TiledFileWriter(File source, float quality) {
        this.target = new DataFileLayout(source).getRoot();
        this.staging = new File(target.getPath() + ".new.mscopedir");
        this.writer = new IndexedTileWriter(staging, quality);
    }

    @Override
    public void setQuality(float quality) {
        writer.quality = quality;
    }

    @Override
    public void addLayer(TileLayerKey key, ImageSize layerSize, ImageSize tileSize) throws IOException {
        writer.addLayer(key, layerSize, tileSize);
        layerCount = Math.max(layerCount, key.getLayerId() + 1);
    }

    @Override
    public void writeTile(TileLayerKey key, int column, int row, byte[] data) throws IOException {
        writer.writeTile(key, column, row, data);
    }

    @Override
    public int getLayerCount() {
        return layerCount;
    }

    @Override
    public TileDataSource getTileStore() {
        return writer.getSource();
    }

    @Override
    public void close() throws IOException {
        LOG.debug("Writing the tile indexes of " + layerCount + " layers");
        writer.flushIndexes();
        File[] files = staging.listFiles();
        if (files != null) {
            Files.createDirectories(target.toPath());
            for (File file : files) {
                Files.move(file.toPath(), new File(target, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Files.delete(staging.toPath());
        }
    }
}
