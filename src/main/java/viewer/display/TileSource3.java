/*
 * Contract for a source that lists tiled image layers, together with TileInfo, the per-layer
 * record that holds its image and tile sizes and can fetch raw tile bytes. A TileInfo pairs a
 * series and a level with a TileDataSource, and readTile turns a column and row into a full tile
 * index for that source.
 */
package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.TileDataSource;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.util.List;

public interface TileSource3 {
    public boolean isAvailable();
    public List<TileInfo> getTiles();

    /**
     * The width and height fields describe the whole layer, and tileWidth and tileHeight describe
     * one tile, as FakeVirtualImage reads them.
     */
    public class TileInfo {
        private final int series;
        private final int level;
        private final int width;
        private final int height;
        private final int tileWidth;
        private final int tileHeight;

        private TileDataSource source;

        public TileInfo(int series, int level, int width, int height, int tileWidth, int tileHeight, TileDataSource source) {
            this.series = series;
            this.level = level;

            this.width = width;
            this.height = height;

            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;

            this.source = source;
        }

        public int getSeries() {
            return series;
        }

        public int getLevel() {
            return level;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public int getTileHeight() {
            return tileHeight;
        }

        public int getTileWidth() {
            return tileWidth;
        }

        /**
         * Any exception from the source, including one for an index outside the layer, becomes an
         * empty array, so callers see a failed read as zero bytes rather than as an error.
         */
        public byte[] readTile(int col, int row) {
            try {
                // Series and level form the layer key, while the column and row form the tile
                // coordinate within that layer.
                return source.readTile(new TileIndex(TileLayerKey.of(series, level), new TileCoordinate(col, row)));
            } catch (Exception e) {
                return new byte[0];
            }
        }
    }
}
