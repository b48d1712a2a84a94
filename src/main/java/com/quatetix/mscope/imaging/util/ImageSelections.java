/*
 * Builds selections by image type. of picks a selection class by how many types are given. Both
 * classes share a base that keeps, in BY_POSITION order, every viewport image whose tile image has
 * an accepted type.
 */
package com.quatetix.mscope.imaging.util;

import viewer.display.PhysicalImage3;
import viewer.display.ImageLayer;

import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.ImageInfo;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ImageSelections {
    /**
     * Overview and HR bright-field images, built once through of and shared by every getDefault
     * caller.
     */
    private static final ImageSelection DEFAULT_SELECTION =
            ImageSelections.of(ImageType.OVERVIEW, ImageType.HR_BRIGHT_FIELD);

    public static ImageSelection of(ImageType... imageTypes) {
        // No types give NO_IMAGE_SELECTION, one type gives a SingleTypeSelection, and two or more
        // give a MultiTypeSelection; duplicates among several types are harmless.
        if (imageTypes.length == 1) {
            return new SingleTypeSelection(imageTypes[0]);
        } else if (imageTypes.length > 1) {
            return new MultiTypeSelection(imageTypes);
        }

        return ImageSelection.NO_IMAGE_SELECTION;
    }

    public static ImageSelection getDefault() {
        return DEFAULT_SELECTION;
    }

    static abstract class AbstractTypeSelection extends AbstractImageSelection {
        /**
         * Coverage 1.0 makes getWeight 1.0 for every image and lets isFullHrBrightField hold for
         * each HR_BRIGHT_FIELD image.
         */
        @Override
        public double getCoverage(ImageInfo image) {
            return 1.0;
        }

        @Override
        public int getLayer(ImageInfo image) {
            return 0;
        }

        @Override
        public double getQuality(ImageInfo image) {
            return 0;
        }

        @Override
        public List<PhysicalImage3> selectImages(ImageLayer viewport) {
            List<PhysicalImage3> imageList = new LinkedList<PhysicalImage3>();
            for (PhysicalImage3 physicalSegment : viewport.getSortedImages(ImageSelection.BY_POSITION)) {
                if (isSelected(physicalSegment)) {
                    imageList.add(physicalSegment);
                }
            }

            return imageList;
        }

        @Override
        public Iterable getImages(ImageLayer viewport) {
            return selectImages(viewport);
        }
    }

    static class SingleTypeSelection extends AbstractTypeSelection {
        private final ImageType imageType;

        SingleTypeSelection(ImageType imageType) {
            this.imageType = imageType;
        }

        @Override
        public boolean accepts(ImageInfo image) {
            return image.getImageType() == imageType;
        }
    }

    static class MultiTypeSelection extends AbstractTypeSelection {
        private final List<ImageType> imageTypes;

        MultiTypeSelection(ImageType... imageTypes) {
            // Arrays.asList wraps the given array without copying, so later writes to an array
            // passed in by the caller change what is accepted.
            this.imageTypes = Arrays.asList(imageTypes);
        }

        @Override
        public boolean accepts(ImageInfo image) {
            return imageTypes.contains(image.getImageType());
        }
    }
}
