package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.io.IOException;

/**
 * Makes the writers of the segments of a grid. The grid divides the layer the segments are read from: the first
 * layer itself (layer 0), or for any other first layer the layer above it, whose segments are halved before they
 * are written. Each further layer halves the segment again.
 */
public class SegmentWriterFactory {

    private final int firstLayer;
    private final TileWriter writer;
    private final SegmentGrid grid;

    public SegmentWriterFactory(int firstLayer, TileWriter writer, SegmentGrid grid) {
        this.firstLayer = firstLayer;
        this.writer = writer;
        this.grid = grid;
    }

    /**
     * @return the writer of the segment in the given column and row of the grid
     */
    public SegmentWriter getWriter(int column, int row) {
        final MediaScale segment = grid.getSegment(column, row);
        final int shift = firstLayer == 0 ? 0 : 1;
        return new SegmentWriter() {
            @Override
            public LayerTiles getLayerTiles(int layerOffset, int zIndex, ImageSize tileSize) {
                int reduction = shift + layerOffset;
                int firstColumn = (segment.getX() >> reduction) / tileSize.getWidth();
                int firstRow = (segment.getY() >> reduction) / tileSize.getHeight();
                return new SegmentTiles(TileLayerKey.of(firstLayer + layerOffset, zIndex), firstColumn, firstRow);
            }
        };
    }

    private class SegmentTiles implements LayerTiles {

        private final TileLayerKey key;
        private final int firstColumn;
        private final int firstRow;

        SegmentTiles(TileLayerKey key, int firstColumn, int firstRow) {
            this.key = key;
            this.firstColumn = firstColumn;
            this.firstRow = firstRow;
        }

        @Override
        public boolean exists(int x, int y) throws IOException {
            byte[] data = writer.getTileStore().readTile(
                    new TileIndex(key, new TileCoordinate(firstColumn + x, firstRow + y)));
            return data != null && data.length > 0;
        }

        @Override
        public void write(int x, int y, byte[] data) throws IOException {
            writer.writeTile(key, firstColumn + x, firstRow + y, data);
        }
    }
}
