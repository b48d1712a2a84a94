package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaScale;

/**
 * Divides a layer into square segments whose edge is a whole number of tiles, to be rendered one at a time.
 */
public class SegmentGrid {

    /** The segment edge used when none is given. */
    public static final int DEFAULT_SEGMENT_EDGE = 4096;

    private final ImageSize imageSize;
    private final ImageSize tileSize;
    private final int segmentWidth;
    private final int segmentHeight;

    public SegmentGrid(ImageSize imageSize, ImageSize tileSize) {
        this(imageSize, tileSize, DEFAULT_SEGMENT_EDGE);
    }

    /**
     * @param segmentEdge the wanted segment edge; rounded down to whole tiles, at least one tile
     */
    public SegmentGrid(ImageSize imageSize, ImageSize tileSize, int segmentEdge) {
        if (tileSize.getWidth() <= 0 || tileSize.getHeight() <= 0) {
            throw new IllegalArgumentException("Invalid tile size " + tileSize);
        }
        this.imageSize = imageSize;
        this.tileSize = tileSize;
        this.segmentWidth = Math.max(1, segmentEdge / tileSize.getWidth()) * tileSize.getWidth();
        this.segmentHeight = Math.max(1, segmentEdge / tileSize.getHeight()) * tileSize.getHeight();
    }

    public int getColumns() {
        return Math.max(1, (imageSize.getWidth() + segmentWidth - 1) / segmentWidth);
    }

    public int getRows() {
        return Math.max(1, (imageSize.getHeight() + segmentHeight - 1) / segmentHeight);
    }

    public ImageSize getTileSize() {
        return tileSize;
    }

    /**
     * @return the area of the segment in the given column and row, clipped to the layer
     */
    public MediaScale getSegment(int column, int row) {
        if (column < 0 || row < 0 || column >= getColumns() || row >= getRows()) {
            throw new IndexOutOfBoundsException("Segment " + column + "," + row + " not in "
                    + getColumns() + "x" + getRows());
        }
        int x = column * segmentWidth;
        int y = row * segmentHeight;
        return MediaScale.of(x, y, Math.min(segmentWidth, imageSize.getWidth() - x),
                Math.min(segmentHeight, imageSize.getHeight() - y));
    }

    /**
     * @return how many layers (each half the size of the one before) a segment yields until it is no larger than
     * a tile
     */
    public int getLayersPerSegment() {
        int layers = 1;
        int width = segmentWidth;
        int height = segmentHeight;
        while (width > tileSize.getWidth() || height > tileSize.getHeight()) {
            width = (width + 1) / 2;
            height = (height + 1) / 2;
            layers++;
        }
        return layers;
    }
}
