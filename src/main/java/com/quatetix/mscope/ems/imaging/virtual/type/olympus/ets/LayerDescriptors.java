package com.quatetix.mscope.ems.imaging.virtual.type.olympus.ets;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the tiles of one layer of an ETS file are stored: for each tile column, row and plane, the offset and
 * length of its data.
 */
public class LayerDescriptors {

    /** Location of the stored data of one tile. */
    public static class TileLocation {
        final int x;
        final int y;
        final int plane;
        final long offset;
        final int length;

        TileLocation(int x, int y, int plane, long offset, int length) {
            this.x = x;
            this.y = y;
            this.plane = plane;
            this.offset = offset;
            this.length = length;
        }

        @Override
        public String toString() {
            return "(" + x + "," + y + "," + plane + ")@" + offset + "+" + length;
        }
    }

    private final int layer;
    private final Map<Long, TileLocation> tiles = new HashMap<Long, TileLocation>();
    private int columnCount;
    private int rowCount;

    public LayerDescriptors(int layer) {
        this.layer = layer;
    }

    public int getLayer() {
        return layer;
    }

    /** Records where the tile at column x, row y of plane (z-level or channel) pos is stored. */
    public void addTile(int x, int y, int pos, long offset, int length) {
        tiles.put(key(x, y, pos), new TileLocation(x, y, pos, offset, length));
        columnCount = Math.max(columnCount, x + 1);
        rowCount = Math.max(rowCount, y + 1);
    }

    /** Number of tile columns: one more than the highest column stored. */
    public int getColumnCount() {
        return columnCount;
    }

    /** Number of tile rows: one more than the highest row stored. */
    public int getRowCount() {
        return rowCount;
    }

    /**
     * The location of the tile at column x, row y (first plane), or null if this layer is not {@code layer}
     * or the tile is not stored.
     */
    public TileLocation findTile(int x, int y, int layer) {
        if (layer != this.layer) {
            return null;
        }
        return tiles.get(key(x, y, 0));
    }

    private static Long key(int x, int y, int plane) {
        return ((long) plane << 42) | ((long) (y & 0x1FFFFF) << 21) | (x & 0x1FFFFF);
    }

    @Override
    public String toString() {
        return "LayerDescriptors{layer=" + layer + ", tiles=" + tiles.size() + ", " + columnCount + "x" + rowCount + '}';
    }
}
