/*
 * Describes one tile layer: its image and tile geometry, its data and index paths, and a map from
 * tile position to byte range in the data file. The reader builds it without a stream, and only
 * entries are added. The writer passes a stream, and writeData appends bytes while the writer
 * records offsets from getBytesWritten. Write and flush times are accumulated for logging.
 */
package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.type.mscopedir.TileLayerSource;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.awt.Dimension;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class LayerIndex extends TileLayerSource.AbstractLayer implements Closeable {

    private final int layer;
    private final int zLevel;
    private final Dimension imageSize;
    private final Dimension tileSize;
    private final String dataPath;
    private final String indexPath;
    /**
     * Null for read-side instances; writeData then fails with a NullPointerException, so only
     * stream-built instances may write.
     */
    private final OutputStream out;
    /**
     * Running length of the data written so far, used by the writer as the next tile's offset.
     */
    private long bytesWritten;
    /**
     * Set by writeData and cleared by flushData, so a flush with nothing new is skipped.
     */
    private boolean dirty;
    private long writeNanos;
    private long flushNanos;

    /**
     * Keyed by TileIndex, so a second entry for the same column and row replaces the first.
     */
    private final Map<TileIndex, TileEntry> entries;

    LayerIndex(int layer, int zLevel, Dimension imageSize, Dimension tileSize, final String dataPath, final String indexPath) throws FileNotFoundException {
        this(layer, zLevel, imageSize, tileSize, dataPath, indexPath, null);
    }

    LayerIndex(int layer, int z, Dimension imageSize, Dimension tileSize, final String dataPath, final String indexPath, OutputStream outputStream) {
        this.entries = new HashMap<TileIndex, TileEntry>();
        this.layer = layer;
        this.zLevel = z;
        this.imageSize = imageSize;
        this.tileSize = tileSize;
        this.dataPath = dataPath;
        this.indexPath = indexPath;
        // Wrapped in a 256 KiB buffer unless it is already buffered; null stays null.
        this.out = outputStream != null && !(outputStream instanceof BufferedOutputStream)
                ? new BufferedOutputStream(outputStream, 256 * 1024) : outputStream;
        this.bytesWritten = 0;
    }


    public long getWriteMillis() {
        // Integer division truncates; for example 2,500,000 ns gives 2 ms.
        return writeNanos / 1000000;
    }


    public long getFlushMillis() {
        return flushNanos / 1000000;
    }

    @Override
    public int getLayer() {
        return layer;
    }

    @Override
    public int getZLevel() {
        return zLevel;
    }

    @Override
    public int getTileWidth() {
        return tileSize.width;
    }

    @Override
    public int getTileHeight() {
        return tileSize.height;
    }

    @Override
    public int getImageWidth() {
        return imageSize.width;
    }

    @Override
    public int getImageHeight() {
        return imageSize.height;
    }

    public String getDataPath() {
        return dataPath;
    }

    public String getIndexPath() {
        return indexPath;
    }

    public void writeData(byte[] tile) throws IOException {
        long t0 = System.nanoTime();
        out.write(tile);
        // Times only the write into the buffer; flushing is timed separately in flushData.
        writeNanos += System.nanoTime() - t0;
        bytesWritten += tile.length;
        dirty = true;
    }

    public void flushData() throws IOException {
        if (dirty && out != null) {
            long t0 = System.nanoTime();
            out.flush();
            flushNanos += System.nanoTime() - t0;
            dirty = false;
        }
    }

    public boolean hasEntry(TileIndex k) {
        return entries.containsKey(k);
    }

    public TileEntry getEntry(TileIndex lk) {
        return entries.get(lk);
    }

    public Collection<TileEntry> getEntries() {
        // A live view of the map's values.
        return entries.values();
    }

    public void addEntry(int col, int row, long byteOffset, int byteLength) {
        entries.put(
                new TileIndex(TileLayerKey.of(layer, zLevel), new TileCoordinate(col, row)),
                new TileEntry(col, row, byteOffset, byteLength));
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    @Override
    public void close() throws IOException {
        // Closing the buffered stream flushes any pending bytes first; read-side instances have
        // nothing to close.
        if (out != null) {
            out.close();
        }
    }
}
