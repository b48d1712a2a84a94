package com.quatetix.mscope.imaging.slides.physical;

import com.quatetix.mscope.common.media.ImageSize;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A slide made of {@link PhysicalLayer}s (images) of one tile each: the {@link SlideInfo} properties under the names
 * of the segment model. Pixel size = bottom microns per pixel, magnification = bottom magnification, tile size = slide
 * size (the one tile covers the slide), layers = images, background color = background colour.
 */
public interface PhysicalSlideInfo extends SlideInfo {

    double getPixelSize();

    double getMagnification();

    ImageSize getTileSize();

    Iterable<PhysicalLayer> getLayers();

    @Override
    int getLayerCount();

    /** The index of the first layer. */
    int getStartIndex();

    int getZLevelCount();

    Color getBackgroundColor();

    @Override
    default double getBottomMicronsPerPixel() {
        return getPixelSize();
    }

    @Override
    default double getBottomMagnification() {
        return getMagnification();
    }

    @Override
    default ImageSize getSlideSize() {
        return getTileSize();
    }

    @Override
    default Color getBackgroundColour() {
        return getBackgroundColor();
    }

    @Override
    default List<ImageInfo> getImages() {
        List<ImageInfo> images = new ArrayList<ImageInfo>(getLayerCount());
        for (PhysicalLayer layer : getLayers()) {
            images.add(layer);
        }
        return images;
    }

    @Override
    default int getImageCount() {
        return getLayerCount();
    }

    @Override
    default int getFluorescenceImageIndex() {
        return PhysicalSlides.indexOfImageType(getImages(), ImageType.HR_FLUORESCENCE);
    }

    @Override
    default int getBrightFieldImageIndex() {
        return PhysicalSlides.indexOfImageType(getImages(), ImageType.HR_BRIGHT_FIELD, ImageType.OVERVIEW);
    }
}
