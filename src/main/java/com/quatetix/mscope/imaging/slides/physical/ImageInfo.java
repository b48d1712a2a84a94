package com.quatetix.mscope.imaging.slides.physical;

/**
 * An image of a physical slide (bright field, fluorescence channel, overview) with its pyramid layers.
 */
public interface ImageInfo extends Comparable<Object> {

    int getIndex();

    ImageType getImageType();

    /** The layers of the image, each a {@link PhysicalSlide}. */
    Iterable<? extends PhysicalSlide> getLayers();

    int getLayerCount();

    /** The text that names the image to the user. */
    String getLabel();

    /** The magnification of the most detailed layer of the image. */
    double getBottomMagnification();

    /** The microns per pixel of the most detailed layer of the image. */
    double getBottomMicronsPerPixel();

    /**
     * The quality of the image, its finest resolution: the pixels per micron of its most detailed layer (0 for an
     * image without layers).
     */
    default double getQuality() {
        double quality = 0;
        for (LayerInfo layer : getLayers()) {
            if (layer.getMicronsPerPixel() > 0) {
                quality = Math.max(quality, 1 / layer.getMicronsPerPixel());
            }
        }
        return quality;
    }
}
