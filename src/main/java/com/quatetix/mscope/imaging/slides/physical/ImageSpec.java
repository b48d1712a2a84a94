package com.quatetix.mscope.imaging.slides.physical;

import com.quatetix.mscope.common.media.GridOffset;
import com.quatetix.mscope.common.media.PhysicalPoint;

/**
 * An image as a slide reader builds it (viewer.display.PhysicalImageImpl): the {@link SlideImage} properties under
 * the reader's names. Name = description, microns per pixel / per layer / per tile = those of its first (most
 * detailed) layer: bottom microns per pixel, relative magnification index and magnification; colour = channel
 * multipliers, image microns per pixel = emission wavelength, relative origin = reference grid offset, slide = the
 * slide.
 */
public interface ImageSpec extends SlideImage {

    String getName();

    double getMicronsPerPixel();

    double getMicronsPerLayer();

    double getMicronsPerTile();

    /** Where the image lies relative to the reference grid origin of its slide (microns). */
    PhysicalPoint getRelativeOrigin();

    int getColour();

    double getImageMicronsPerPixel();

    SlideInfo getSlide();

    @Override
    default String getDescription() {
        return getName();
    }

    @Override
    default double getBottomMicronsPerPixel() {
        return getMicronsPerPixel();
    }

    @Override
    default double getBottomRelativeMagnificationIndex() {
        return getMicronsPerLayer();
    }

    @Override
    default double getBottomMagnification() {
        return getMicronsPerTile();
    }

    @Override
    default int getChannelMultipliers() {
        return getColour();
    }

    @Override
    default double getEmissionWavelength() {
        return getImageMicronsPerPixel();
    }

    @Override
    default GridOffset getReferenceGridOffset() {
        PhysicalPoint origin = getRelativeOrigin();
        return new GridOffset((int) Math.round(origin.getX()), (int) Math.round(origin.getY()));
    }

    @Override
    default Slide getImage() {
        return getSlide();
    }
}
