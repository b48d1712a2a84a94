package viewer.display;

/**
 * The tiling of one DICOM whole-slide layer stored as TILED_FULL: the size of the tiles and of the total pixel
 * matrix, its focal planes, and where the frames of one file start in the concatenated frame sequence.
 */
public class BasicLayerMetaData {

    private final int numberOfFrames;
    private final int imageColumns;
    private final int imageRows;
    private final int totalPixelMatrixColumns;
    private final int totalPixelMatrixRows;
    private final int totalPixelMatrixPlanes;
    private final float imagedVolumeDepth;
    private final int xOffset;
    private final int yOffset;
    private final int zOffset;
    private final int concatenationFrameOffsetNumber;

    /**
     * @param numberOfFrames the frames (tiles) stored in the file
     * @param imageColumns the width of a tile
     * @param imageRows the height of a tile
     * @param totalPixelMatrixColumns the width of the whole layer
     * @param totalPixelMatrixRows the height of the whole layer
     * @param totalPixelMatrixPlanes the focal planes of the layer
     * @param imagedVolumeDepth the depth of the imaged volume (0 when not given)
     * @param xOffset the x offset of the layer in the slide coordinate system
     * @param yOffset the y offset of the layer in the slide coordinate system
     * @param zOffset the focal plane of the layer in the slide coordinate system
     * @param concatenationFrameOffsetNumber the number of frames stored before the file's first one
     */
    public BasicLayerMetaData(int numberOfFrames, int imageColumns, int imageRows, int totalPixelMatrixColumns,
            int totalPixelMatrixRows, int totalPixelMatrixPlanes, float imagedVolumeDepth, int xOffset, int yOffset,
            int zOffset, Integer concatenationFrameOffsetNumber) {
        if (imageColumns <= 0 || imageRows <= 0) {
            throw new IllegalArgumentException("Invalid tile size " + imageColumns + "x" + imageRows);
        }
        this.numberOfFrames = numberOfFrames;
        this.imageColumns = imageColumns;
        this.imageRows = imageRows;
        this.totalPixelMatrixColumns = totalPixelMatrixColumns;
        this.totalPixelMatrixRows = totalPixelMatrixRows;
        this.totalPixelMatrixPlanes = Math.max(1, totalPixelMatrixPlanes);
        this.imagedVolumeDepth = imagedVolumeDepth;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.zOffset = zOffset;
        this.concatenationFrameOffsetNumber = concatenationFrameOffsetNumber != null ? concatenationFrameOffsetNumber : 0;
    }

    public int getNumberOfFrames() {
        return numberOfFrames;
    }

    public int getImageColumns() {
        return imageColumns;
    }

    public int getImageRows() {
        return imageRows;
    }

    public int getTotalPixelMatrixPlanes() {
        return totalPixelMatrixPlanes;
    }

    /**
     * @return the tiles across the layer (a partial tile at the right edge counts)
     */
    public int getTotalFrameColumns() {
        return (totalPixelMatrixColumns + imageColumns - 1) / imageColumns;
    }

    /**
     * @return the tiles down the layer (a partial tile at the bottom edge counts)
     */
    public int getTotalFrameRows() {
        return (totalPixelMatrixRows + imageRows - 1) / imageRows;
    }

    /**
     * @return the tiles of one focal plane
     */
    public int getTotalTiles() {
        return getTotalFrameColumns() * getTotalFrameRows();
    }

    public int getXOffset() {
        return xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public int getZOffset() {
        return zOffset;
    }

    public int getConcatenationFrameOffsetNumber() {
        return concatenationFrameOffsetNumber;
    }

    /**
     * @return whether the layer spans several focal planes through an imaged volume
     */
    public boolean hasVolumeDepth() {
        return imagedVolumeDepth > 0 && totalPixelMatrixPlanes > 1;
    }

    /**
     * @return the key of each focal plane, in the order the planes are stored: the plane's index (z-level)
     */
    public int[] computeFrameOffsets() {
        int[] offsets = new int[totalPixelMatrixPlanes];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = i;
        }
        return offsets;
    }
}
