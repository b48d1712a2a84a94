/*
 * Writes tiles into the flat data/index layout. addLayer must be called for a key before
 * writeTile: it recreates the index file with its 28-byte header and opens the data stream.
 * writeTile appends tile bytes and records each offset and length in memory. flushIndexes then
 * closes each data stream and appends the in-memory entries after the header.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.ems.imaging.virtual.TileDataSource;
import com.quatetix.mscope.ems.imaging.virtual.type.mscopedir.TileLayerWriter;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.awt.Dimension;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class IndexedTileWriter implements TileLayerWriter {
    private static final Logger log = Logger.getLogger(IndexedTileWriter.class);

    private final DataFileLayout layout;
    /**
     * One quality per writer; every layer it adds uses this value in its file names.
     */
    float quality;
    /**
     * A HashMap, so flushIndexes visits layers in no fixed order.
     */
    private final Map<TileLayerKey, LayerIndex> tiles;

    public IndexedTileWriter(File source, float q) {
        tiles = new HashMap<TileLayerKey, LayerIndex>();
        this.layout = new DataFileLayout(source);
        this.quality = q;
    }

    @Override
    public void flushIndexes() throws IOException {
        for (Map.Entry<TileLayerKey, LayerIndex> e : tiles.entrySet()) {
            TileLayerKey lk = e.getKey();
            LayerIndex l = e.getValue();
            // The data stream is closed before the index is written, so no further tiles can be
            // written to this layer afterwards.
            l.close();
            log.info("Layer " + lk.getLayerId() + " z" + lk.getZLevelId()
                    + " write=" + l.getWriteMillis() + "ms"
                    + " flush=" + l.getFlushMillis() + "ms"
                    + " (" + l.getEntries().size() + " tiles, " + l.getBytesWritten() + " bytes)");

            // Append mode places the entries after the header written by addLayer. Each entry is
            // 20 bytes, the same layout parseIndexFile reads.
            try(DataOutputStream os = new DataOutputStream(
                    new BufferedOutputStream(new FileOutputStream(l.getIndexPath(), true)))) {
                // Entries come out in map order rather than by position; the reader keys them by
                // column and row, so the order is irrelevant.
                for (TileEntry tindex : l.getEntries()) {
                    os.writeInt(tindex.getColumn());
                    os.writeInt(tindex.getRow());
                    os.writeLong(tindex.getOffset());
                    os.writeInt(tindex.getLength());
                }
            }
        }
    }

    @Override
    public void addLayer(TileLayerKey lk, ImageSize fullSize, ImageSize tileSize) throws IOException {
        // Create the index file, delete any existing one
        File indexFile = layout.getIndexFile(lk.getLayerId(), lk.getZLevelId(), quality);
        // The old file is deleted because a "rw" RandomAccessFile does not truncate; without the
        // delete, old entries would remain after the new header. The directory is only ensured
        // when there was no index file.
        if (indexFile.exists()) {
            indexFile.delete();
        } else {
            // Create _only_ if the index file does not exist
            ensureDir(layout.getRoot());
        }

        // Data file stream
        File dataFile = layout.getDataFile(lk.getLayerId(), lk.getZLevelId(), quality);

        // Setup a tile layer index for receiving write calls
        LayerIndex layer = new LayerIndex(
                lk.getLayerId(),
                lk.getZLevelId(),
                new Dimension(fullSize.getWidth(), fullSize.getHeight()),
                new Dimension(tileSize.getWidth(), tileSize.getHeight()),
                dataFile.getAbsolutePath(),
                indexFile.getAbsolutePath(),
                Files.newOutputStream(dataFile.toPath()));

        // 12 marker bytes plus 16 bytes of sizes make the 28-byte header the reader expects at
        // minimum.
        try (RandomAccessFile raf = new RandomAccessFile(indexFile, "rw")) {

            // Header prefix
            raf.writeBytes("$MSCOPEINDEX");

            // Full image size
            raf.writeInt(fullSize.getWidth());
            raf.writeInt(fullSize.getHeight());

            // Tile size
            raf.writeInt(tileSize.getWidth());
            raf.writeInt(tileSize.getHeight());
        }

        tiles.put(lk, layer);
    }

    @Override
    public void writeTile(TileLayerKey lk, int tx, int ty, byte[] tile) throws IOException {
        if (tiles.containsKey(lk)) {
            LayerIndex index = tiles.get(lk);
            // The offset is read before the write. Example: a first 500-byte tile goes at offset 0
            // and the next at 500. Rewriting the same column and row replaces the entry, but the
            // old bytes stay in the data file.
            index.addEntry(tx, ty, index.getBytesWritten(), tile.length);
            index.writeData(tile);

        } else {
            // An unknown key is logged rather than thrown, and the tile is dropped.
            log.error("Unable to write tile to file since the requested layerId " +lk.getZLevelId()+ " isn't present in the list. This will show as a blank tile in the viewer for that layer.");
            String keys = tiles.keySet().stream().map(k -> "{imageId: " +k.getImageId()+ ", layerId: " +k.getLayerId()+ ", zLevelId: " +k.getZLevelId()+ "}").collect(Collectors.joining(","));
            StringBuilder debugInfo = new StringBuilder();
            debugInfo.append("[ Requested ").append(lk).append("; ");
            debugInfo.append("Available TileSourceId: ").append(keys).append(" ]");
            log.debug("TileInfo: " + debugInfo);
        }
    }

    @Override
    public boolean hasTile(TileLayerKey lk, int tx, int ty) {
        LayerIndex l = tiles.get(lk);
        // Checks only the in-memory entries, not the files.
        return l != null && l.hasEntry(new TileIndex(lk, new TileCoordinate(tx, ty)));
    }

    private void ensureDir(File dir) throws IOException {
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                throw new IOException(dir.getPath() + " already exists, and is not a directory");
            }
        } else {
            if (!dir.mkdirs()) {
                throw new IOException("Could not create tile directory " + dir.getPath());
            }
        }
    }

    public TileReader getTileSource() {
        // The reader is built over this writer's own map.
        return new TileReader(tiles);
    }

    @Override
    public TileDataSource getSource() {
        return getTileSource();
    }
}
