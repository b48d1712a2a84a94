package com.quatetix.mscope.imaging.slides.physical;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.imaging.slides.ZLevelType;

import java.awt.Color;
import java.util.Collections;

/**
 * The physical description of a slide: its size, how magnification and z-levels are given, and its images.
 */
public interface SlideInfo extends Slide {

    /** A slide without images. */
    SlideInfo EMPTY = new SlideInfo() {
        @Override
        public MagnificationType getMagnificationType() {
            return MagnificationType.DIGITAL;
        }

        @Override
        public ZLevelType getZLevelType() {
            return ZLevelType.DEFAULT;
        }

        @Override
        public double getBottomMagnification() {
            return 0;
        }

        @Override
        public double getBottomMicronsPerPixel() {
            return 0;
        }

        @Override
        public ImageSize getSlideSize() {
            return ImageSize.EMPTY;
        }

        @Override
        public Color getBackgroundColour() {
            return null;
        }

        @Override
        public Iterable<ImageInfo> getImages() {
            return Collections.<ImageInfo>emptyList();
        }

        @Override
        public int getImageCount() {
            return 0;
        }

        @Override
        public int getFluorescenceImageIndex() {
            return -1;
        }

        @Override
        public int getBrightFieldImageIndex() {
            return -1;
        }
    };

    MagnificationType getMagnificationType();

    ZLevelType getZLevelType();

    /** The magnification of the lowest layer. */
    double getBottomMagnification();

    double getBottomMicronsPerPixel();

    ImageSize getSlideSize();

    Iterable<ImageInfo> getImages();

    int getImageCount();

    /** The number of images (each a layer of the view): {@link #getImageCount()}. */
    default int getLayerCount() {
        return getImageCount();
    }

    /** The index of the first fluorescence image, -1 if none. */
    int getFluorescenceImageIndex();

    /** The index of the first bright field (or else overview) image, -1 if none. */
    int getBrightFieldImageIndex();
}
