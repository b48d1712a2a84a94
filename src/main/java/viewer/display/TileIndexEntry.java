package viewer.display;

/**
 * The bytes of a tile in a data file: their offset and number. Immutable.
 */
public final class TileIndexEntry {

    private final long offset;
    private final int length;

    public TileIndexEntry(long offset, int length) {
        this.offset = offset;
        this.length = length;
    }

    public long getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    @Override
    public String toString() {
        return "TileIndexEntry {@" + offset + "+" + length + "}";
    }
}
