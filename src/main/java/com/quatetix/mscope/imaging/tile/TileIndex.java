package com.quatetix.mscope.imaging.tile;

/**
 * Identifies one tile: the layer it belongs to and its column and row in that layer.
 */
public class TileIndex implements Comparable<TileIndex> {

    private final TileLayerKey layerKey;
    private final TileCoordinate coordinate;

    public TileIndex(TileLayerKey layerKey, TileCoordinate coordinate) {
        if (layerKey == null || coordinate == null) {
            throw new IllegalArgumentException("A tile index needs a layer key and a coordinate");
        }
        this.layerKey = layerKey;
        this.coordinate = coordinate;
    }

    public TileLayerKey getLayerKey() {
        return layerKey;
    }

    public TileCoordinate getCoordinate() {
        return coordinate;
    }

    /** The tile column. */
    public int getX() {
        return coordinate.getX();
    }

    /** The tile row. */
    public int getY() {
        return coordinate.getY();
    }

    @Override
    public int compareTo(TileIndex o) {
        int c = layerKey.compareTo(o.layerKey);
        return c != 0 ? c : coordinate.compareTo(o.coordinate);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TileIndex)) {
            return false;
        }
        TileIndex that = (TileIndex) o;
        return layerKey.equals(that.layerKey) && coordinate.equals(that.coordinate);
    }

    @Override
    public int hashCode() {
        return 31 * layerKey.hashCode() + coordinate.hashCode();
    }

    @Override
    public String toString() {
        return layerKey + ":" + coordinate;
    }
}
