package com.quatetix.mscope.imaging.slides.physical;

import com.quatetix.mscope.common.media.ImageSize;

import java.awt.Color;

/**
 * A tiled pyramid layer of an image of a physical slide, as described by the media metadata.
 * <p>
 * The layers built by the slide readers ({@link LayerSpec}) and the single-tile layers ({@link PhysicalSegment}) name
 * the same properties otherwise; their interfaces map those names onto these.
 */
public interface PhysicalSlide extends LayerInfo {

    double getMagnification();

    /** The size of the layer relative to the full resolution of its image (its relative magnification). */
    double getScale();

    ImageSize getTileSize();

    ImageSize getTileOverlap();

    ImageSize getLayerSize();

    @Override
    SlideImage getImage();

    /** The colour shown as transparent, or {@code null}. */
    Color getAlphaColour();

    /** Whether the layer is stored in the original file (not computed by the server). */
    boolean isNativeLayer();

    /** The size of the whole layer: {@link #getLayerSize()}. */
    default ImageSize getSourceSize() {
        return getLayerSize();
    }

    /** The size of a tile: {@link #getTileSize()}. */
    default ImageSize getTargetSize() {
        return getTileSize();
    }

    /** The magnification of the layer: {@link #getMagnification()}. */
    @Override
    default double getMicronsPerTile() {
        return getMagnification();
    }

    /** The scale of the layer: {@link #getScale()}. */
    @Override
    default double getMicronsPerLayer() {
        return getScale();
    }
}
