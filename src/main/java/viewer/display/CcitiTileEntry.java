package viewer.display;

/**
 * Where a tile of a CCITI level is stored in the level's data file.
 */
class CcitiTileEntry {

    private final int column;
    private final int row;
    private final long offset;
    private final int length;

    CcitiTileEntry(int column, int row, long offset, int length) {
        this.column = column;
        this.row = row;
        this.offset = offset;
        this.length = length;
    }

    int getColumn() {
        return column;
    }

    int getRow() {
        return row;
    }

    /**
     * @return the position of the tile's data in the level's data file
     */
    long getOffset() {
        return offset;
    }

    /**
     * @return the size of the tile's data
     */
    int getLength() {
        return length;
    }
}
