package com.quatetix.mscope.imaging.slides.physical;

import com.quatetix.mscope.common.media.GridOffset;

/**
 * An image of a physical slide as described by the media metadata.
 */
public interface SlideImage extends ImageInfo {

    String getDescription();

    /** The label of an image is its description. */
    @Override
    default String getLabel() {
        return getDescription();
    }

    double getBottomRelativeMagnificationIndex();

    int getChannelMultipliers();

    double getEmissionWavelength();

    /** Where the image lies on the reference grid of the slide. */
    GridOffset getReferenceGridOffset();

    @Override
    Iterable<PhysicalSlide> getLayers();

    /** The slide the image belongs to. */
    Slide getImage();
}
