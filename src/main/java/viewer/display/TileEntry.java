package viewer.display;

/**
 * Where a tile of a layer is stored in the data file: its column and row, the offset of its bytes and their
 * number. Immutable.
 */
public final class TileEntry {

    private final int column;
    private final int row;
    private final long offset;
    private final int length;

    public TileEntry(int column, int row, long offset, int length) {
        this.column = column;
        this.row = row;
        this.offset = offset;
        this.length = length;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public long getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    @Override
    public String toString() {
        return "TileEntry {" + column + "," + row + " @" + offset + "+" + length + "}";
    }
}
