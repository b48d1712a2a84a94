package com.quatetix.mscope.imaging.tile;

/**
 * Identifies one tiled layer of a slide: the image index in the physical slide, the pyramid layer and the z-level.
 */
public final class TileLayerKey implements Comparable<TileLayerKey> {

    private static final TileLayerKey DEFAULT = new TileLayerKey(0, 0, 0);

    private final int imageId;
    private final int layerId;
    private final int zLevelId;

    private TileLayerKey(int imageId, int layerId, int zLevelId) {
        this.imageId = imageId;
        this.layerId = layerId;
        this.zLevelId = zLevelId;
    }

    /** The key of a single-layer image: image 0, layer 0, z-level 0. */
    public static TileLayerKey defaultKey() {
        return DEFAULT;
    }

    /** The key of a layer of image 0, at z-level 0. */
    public static TileLayerKey of(int layer) {
        return of(0, layer, 0);
    }

    /** The key of a layer and z-level of image 0. */
    public static TileLayerKey of(int layer, int zLevel) {
        return of(0, layer, zLevel);
    }

    public static TileLayerKey of(int image, int layer, int zLevel) {
        if (image == 0 && layer == 0 && zLevel == 0) {
            return DEFAULT;
        }
        return new TileLayerKey(image, layer, zLevel);
    }

    public int getImageId() {
        return imageId;
    }

    public int getLayerId() {
        return layerId;
    }

    public int getZLevelId() {
        return zLevelId;
    }

    @Override
    public int compareTo(TileLayerKey o) {
        if (imageId != o.imageId) {
            return imageId < o.imageId ? -1 : 1;
        }
        if (layerId != o.layerId) {
            return layerId < o.layerId ? -1 : 1;
        }
        return zLevelId < o.zLevelId ? -1 : (zLevelId == o.zLevelId ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TileLayerKey)) {
            return false;
        }
        TileLayerKey that = (TileLayerKey) o;
        return imageId == that.imageId && layerId == that.layerId && zLevelId == that.zLevelId;
    }

    @Override
    public int hashCode() {
        return (imageId * 31 + layerId) * 31 + zLevelId;
    }

    @Override
    public String toString() {
        return imageId + ":" + layerId + ":" + zLevelId;
    }
}
