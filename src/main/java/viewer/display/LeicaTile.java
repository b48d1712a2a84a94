package viewer.display;

/**
 * One TIFF directory of a Leica SCN image: a resolution level (the column) of one z-plane (the row).
 */
class LeicaTile {

    private final int directoryIndex;
    private final int rank;
    private final int z;
    private final int width;
    private final int height;

    /**
     * @param directoryIndex the index of the TIFF directory holding the pixels
     * @param rank the resolution level (0 is the full resolution)
     * @param z the z-plane
     * @param width the width in pixels
     * @param height the height in pixels
     */
    LeicaTile(int directoryIndex, int rank, int z, int width, int height) {
        this.directoryIndex = directoryIndex;
        this.rank = rank;
        this.z = z;
        this.width = width;
        this.height = height;
    }

    public int getDirectoryIndex() {
        return directoryIndex;
    }

    /**
     * @return the resolution level
     */
    public int getColumn() {
        return rank;
    }

    /**
     * @return the z-plane
     */
    public int getRow() {
        return z;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "LeicaTile{ifd=" + directoryIndex + ", rank=" + rank + ", z=" + z + ", " + width + "x" + height + '}';
    }
}
