package com.quatetix.mscope.imaging.slides.physical;

import com.quatetix.mscope.common.media.GridOffset;
import com.quatetix.mscope.common.media.MediaOffset;

/**
 * An image of a {@link PhysicalSlideInfo} made of segments: the {@link SlideImage} properties under the names of
 * the segment model. Name = description, pixel size = bottom microns per pixel, scale = bottom relative
 * magnification index, magnification = bottom magnification, offset = reference grid offset, background RGB =
 * channel multipliers, rotation = emission wavelength, segments = layers, slide info = the slide.
 */
public interface PhysicalLayer extends SlideImage {

    String getName();

    double getPixelSize();

    double getScale();

    double getMagnification();

    MediaOffset getOffset();

    int getBackgroundRgb();

    double getRotation();

    Iterable<PhysicalSlide> getSegments();

    int getSegmentCount();

    PhysicalSlideInfo getSlideInfo();

    @Override
    default String getDescription() {
        return getName();
    }

    @Override
    default double getBottomMicronsPerPixel() {
        return getPixelSize();
    }

    @Override
    default double getBottomRelativeMagnificationIndex() {
        return getScale();
    }

    @Override
    default double getBottomMagnification() {
        return getMagnification();
    }

    @Override
    default GridOffset getReferenceGridOffset() {
        MediaOffset offset = getOffset();
        return new GridOffset(offset.getX(), offset.getY());
    }

    @Override
    default int getChannelMultipliers() {
        return getBackgroundRgb();
    }

    @Override
    default double getEmissionWavelength() {
        return getRotation();
    }

    @Override
    default Iterable<PhysicalSlide> getLayers() {
        return getSegments();
    }

    @Override
    default int getLayerCount() {
        return getSegmentCount();
    }

    @Override
    default Slide getImage() {
        return getSlideInfo();
    }
}
