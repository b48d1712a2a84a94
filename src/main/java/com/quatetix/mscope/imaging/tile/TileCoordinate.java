package com.quatetix.mscope.imaging.tile;

/**
 * Column and row of a tile in the tile grid of a layer.
 */
public class TileCoordinate implements Comparable<TileCoordinate> {

    private final int x;
    private final int y;

    public TileCoordinate(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** The tile column. */
    public int getX() {
        return x;
    }

    /** The tile row. */
    public int getY() {
        return y;
    }

    /** Orders row by row, and by column within a row. */
    @Override
    public int compareTo(TileCoordinate o) {
        if (y != o.y) {
            return y < o.y ? -1 : 1;
        }
        return x < o.x ? -1 : (x == o.x ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TileCoordinate)) {
            return false;
        }
        TileCoordinate that = (TileCoordinate) o;
        return x == that.x && y == that.y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return x + ":" + y;
    }
}
