package com.quatetix.mscope.imaging.slides.physical;

/**
 * Selects a layer of a physical slide: the index of its image (level) and its index in the image.
 */
public final class PhysicalLayerIndex {

    private final int level;
    private final int layer;

    public PhysicalLayerIndex(int level, int layer) {
        this.level = level;
        this.layer = layer;
    }

    /** The index of the image. */
    public int getLevel() {
        return level;
    }

    /** The index of the layer in its image. */
    public int getLayer() {
        return layer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhysicalLayerIndex)) {
            return false;
        }
        PhysicalLayerIndex that = (PhysicalLayerIndex) o;
        return level == that.level && layer == that.layer;
    }

    @Override
    public int hashCode() {
        return 31 * level + layer;
    }

    @Override
    public String toString() {
        return "image " + level + ", layer " + layer;
    }
}
