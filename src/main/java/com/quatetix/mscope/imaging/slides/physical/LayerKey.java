package com.quatetix.mscope.imaging.slides.physical;

/**
 * Identifies a layer of a physical slide: the index of its image and its own index in the image.
 */
public final class LayerKey {

    private final int imageIndex;
    private final int layerIndex;

    public LayerKey(int imageIndex, int layerIndex) {
        this.imageIndex = imageIndex;
        this.layerIndex = layerIndex;
    }

    /** The index of the image of the layer. */
    public int getImageIndex() {
        return imageIndex;
    }

    /** The index of the layer in its image. */
    public int getLayerIndex() {
        return layerIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LayerKey)) {
            return false;
        }
        LayerKey that = (LayerKey) o;
        return imageIndex == that.imageIndex && layerIndex == that.layerIndex;
    }

    @Override
    public int hashCode() {
        return 31 * imageIndex + layerIndex;
    }

    @Override
    public String toString() {
        return imageIndex + ":" + layerIndex;
    }
}
