package com.quatetix.mscope.imaging.slides.physical;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaType2;

import java.awt.Color;

/**
 * The single tiled layer (segment) of a {@link PhysicalLayer}: the {@link PhysicalSlide} properties under the
 * segment's names. Pixel size = microns per pixel, overlap size = tile overlap, region = tile count, image size =
 * layer size, physical layer = its image, descriptor = key, colour = alpha colour, indices = z-levels, flipped =
 * over several z-levels, rotated = native.
 */
public interface PhysicalSegment extends PhysicalSlide {

    double getPixelSize();

    ImageSize getOverlapSize();

    MediaType2 getRegion();

    MaximumTileDisplacement getMaxTileDisplacement();

    ImageSize getImageSize();

    PhysicalLayer getPhysicalLayer();

    LayerKey getDescriptor();

    Color getColor();

    Iterable<Integer> getIndices();

    boolean isFlipped();

    boolean isRotated();

    @Override
    default double getMicronsPerPixel() {
        return getPixelSize();
    }

    @Override
    default ImageSize getTileOverlap() {
        return getOverlapSize();
    }

    @Override
    default MediaType2 getTileCount() {
        return getRegion();
    }

    @Override
    default MaximumTileDisplacement getMaximumTileDisplacement() {
        return getMaxTileDisplacement();
    }

    @Override
    default ImageSize getLayerSize() {
        return getImageSize();
    }

    @Override
    default SlideImage getImage() {
        return getPhysicalLayer();
    }

    @Override
    default LayerKey getKey() {
        return getDescriptor();
    }

    @Override
    default Color getAlphaColour() {
        return getColor();
    }

    @Override
    default Iterable<Integer> getZLevels() {
        return getIndices();
    }

    @Override
    default boolean hasMultipleZLevels() {
        return isFlipped();
    }

    @Override
    default boolean isNativeLayer() {
        return isRotated();
    }
}
