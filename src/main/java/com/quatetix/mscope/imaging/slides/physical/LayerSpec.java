package com.quatetix.mscope.imaging.slides.physical;

import com.quatetix.mscope.common.media.ImageSize;

import java.awt.Color;

/**
 * A layer as a slide reader builds it (viewer.display.PhysicalLayerImpl): the {@link PhysicalSlide} properties under
 * the reader's names. Source size = layer size, target size = tile size, scaled size = tile overlap, microns per
 * layer = scale, microns per tile = magnification, colour = alpha colour, ordered = native (a layer read from the
 * file rather than computed from another). The readers pass the magnification, the scale and the microns per pixel
 * as the 3rd, 4th and 5th constructor arguments of PhysicalLayerImpl.
 */
public interface LayerSpec extends PhysicalSlide {

    @Override
    ImageSize getSourceSize();

    @Override
    ImageSize getTargetSize();

    ImageSize getScaledSize();

    double getMicronsPerLayer();

    @Override
    double getMicronsPerTile();

    Color getColour();

    boolean isOrdered();

    @Override
    default ImageSize getLayerSize() {
        return getSourceSize();
    }

    @Override
    default ImageSize getTileSize() {
        return getTargetSize();
    }

    @Override
    default ImageSize getTileOverlap() {
        return getScaledSize();
    }

    @Override
    default double getScale() {
        return getMicronsPerLayer();
    }

    @Override
    default double getMagnification() {
        return getMicronsPerTile();
    }

    @Override
    default Color getAlphaColour() {
        return getColour();
    }

    @Override
    default boolean isNativeLayer() {
        return isOrdered();
    }
}
