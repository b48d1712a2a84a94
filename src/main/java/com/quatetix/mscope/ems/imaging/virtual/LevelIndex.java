package com.quatetix.mscope.ems.imaging.virtual;

import com.quatetix.mscope.imaging.tile.TileLayerKey;

/**
 * Identifies one layer of a virtual image: the image (series) it belongs to, its pyramid layer, its z-level and,
 * where the layer is shared between images, the path of the slide file it is read from.
 * Used as the key of the layer maps of the readers, so equal values mean the same layer.
 */
public final class LevelIndex {

    private final int imageIndex;
    private final int layer;
    private final int zLevel;
    private final String path;

    private LevelIndex(int imageIndex, int layer, int zLevel, String path) {
        if (imageIndex < 0 || layer < 0 || zLevel < 0) {
            throw new IllegalArgumentException("Negative level index: image " + imageIndex + ", layer " + layer
                    + ", z-level " + zLevel);
        }
        this.imageIndex = imageIndex;
        this.layer = layer;
        this.zLevel = zLevel;
        this.path = path;
    }

    /** The layer that the tiles of {@code key} belong to. */
    public LevelIndex(TileLayerKey key) {
        this(key.getImageId(), key.getLayerId(), key.getZLevelId(), null);
    }

    /** Layer {@code layer} of the first image, z-level 0. */
    public static LevelIndex of(int layer) {
        return new LevelIndex(0, layer, 0, null);
    }

    /** Layer {@code layer} at z-level (focal plane) {@code zLevel} of the first image. */
    public static LevelIndex of(int layer, int zLevel) {
        return new LevelIndex(0, layer, zLevel, null);
    }

    public static LevelIndex of(int imageIndex, int layer, int zLevel) {
        return new LevelIndex(imageIndex, layer, zLevel, null);
    }

    /** A layer of the slide file at {@code path}. */
    public static LevelIndex of(int imageIndex, int layer, int zLevel, String path) {
        return new LevelIndex(imageIndex, layer, zLevel, path);
    }

    /** The same layer, read from the slide file at {@code path}. */
    public static LevelIndex withPath(LevelIndex index, String path) {
        return new LevelIndex(index.imageIndex, index.layer, index.zLevel, path);
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public int getLayer() {
        return layer;
    }

    public int getZLevel() {
        return zLevel;
    }

    /** The path of the slide file, or null if the index is relative to one image. */
    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LevelIndex)) {
            return false;
        }
        LevelIndex other = (LevelIndex) o;
        return imageIndex == other.imageIndex && layer == other.layer && zLevel == other.zLevel
                && (path == null ? other.path == null : path.equals(other.path));
    }

    @Override
    public int hashCode() {
        int result = imageIndex;
        result = 31 * result + layer;
        result = 31 * result + zLevel;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "image " + imageIndex + ", layer " + layer + ", z " + zLevel + (path != null ? " (" + path + ")" : "");
    }
}
