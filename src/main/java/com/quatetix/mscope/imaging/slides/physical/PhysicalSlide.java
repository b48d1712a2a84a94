package com.quatetix.mscope.imaging.slides.physical;

import com.quatetix.mscope.common.media.ImageSize;

import java.awt.Color;

/**
 * A tiled pyramid layer of an image of a physical slide, as described by the media metadata.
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
}
