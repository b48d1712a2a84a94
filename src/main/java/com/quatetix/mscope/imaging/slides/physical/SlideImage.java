package com.quatetix.mscope.imaging.slides.physical;

/**
 * An image of a physical slide as described by the media metadata.
 */
public interface SlideImage extends ImageInfo {

    String getDescription();

    double getBottomMagnification();

    double getBottomRelativeMagnificationIndex();

    double getBottomMicronsPerPixel();

    int getChannelMultipliers();

    double getEmissionWavelength();

    @Override
    Iterable<PhysicalSlide> getLayers();

    /** The slide the image belongs to. */
    Slide getImage();
}
