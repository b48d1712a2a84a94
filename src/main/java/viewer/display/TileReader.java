/*
 * Serves tile bytes from per-layer cache files: the tile's layer key selects a LayerIndex, and
 * that index's entry supplies the offset and length to read from its data file.
 */
package viewer.display;

import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.ems.imaging.virtual.TileDataSource;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

public class TileReader implements TileDataSource {

    Map<TileLayerKey, LayerIndex> tiles;

    TileReader(Map<TileLayerKey, LayerIndex> theVTiles) {
        tiles = theVTiles;
    }

    @Override
    public byte[] readTile(TileIndex theIndex) throws IOException {
        LayerIndex aTileCache = tiles.get(theIndex.getLayerKey());
        TileEntry aTileEntry = aTileCache.getEntry(theIndex);
        if (aTileEntry != null) {
            // Pending data is flushed first; a separate read-only handle is then opened and closed
            // quietly after the read.
            aTileCache.flushData();
            RandomAccessFile afile = new RandomAccessFile(aTileCache.getDataPath(), "r");
            try {
                afile.seek(aTileEntry.getOffset());
                byte[] aData = new byte[aTileEntry.getLength()];
                afile.readFully(aData);
                return aData;
            } finally {
                IoUtils.closeQuietly(afile);
            }
        }
        // A tile with no entry yields an empty array, not null.
        return new byte[0];
    }
}
