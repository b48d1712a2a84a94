/*
 * Defines how images are picked for a viewport and the weight, layer and quality of each image,
 * each available both for a PhysicalImage3 and for its ImageInfo. Two fixed selections are
 * provided, one taking nothing and one taking everything. Comparators order images by type, then
 * quality, then index.
 */
package com.quatetix.mscope.imaging.util;

import viewer.display.PhysicalImage3;
import viewer.display.ImageLayer;

import com.quatetix.mscope.imaging.slides.physical.ImageInfo;

import java.util.Collections;
import java.util.Comparator;

public interface ImageSelection {
    /**
     * Selects nothing: it returns no images, accepts returns false and every number is 0.
     */
    public static final ImageSelection NO_IMAGE_SELECTION = new ImageSelection() {
        @Override
        public Iterable<PhysicalImage3> getImages(ImageLayer viewport) {
            return Collections.emptyList();
        }

        @Override
        public boolean accepts(ImageInfo image) {
            return false;
        }

        @Override
        public double getWeight(PhysicalImage3 image) {
            return 0;
        }

        @Override
        public double getCoverage(ImageInfo image) {
            return 0;
        }

        @Override
        public int getRowCount(PhysicalImage3 image) {
            return 0;
        }

        @Override
        public int getLayer(ImageInfo image) {
            return 0;
        }

        @Override
        public double getScale(PhysicalImage3 image) {
            return 0;
        }

        @Override
        public double getQuality(ImageInfo image) {
            return 0;
        }

        @Override
        public String toString() {
            return "NO_IMAGE_SELECTION";
        }
    };

    /**
     * Takes every image of the viewport in BY_POSITION order with weight and coverage 1.0, so its
     * weight never stops DefaultTileSetBuilder from excluding covered tiles; layer and quality are
     * 0.
     */
    public static final ImageSelection ALL_IMAGE_SELECTION = new ImageSelection() {
        @Override
        public Iterable<PhysicalImage3> getImages(ImageLayer viewport) {
            return viewport.getSortedImages(BY_POSITION);
        }

        @Override
        public boolean accepts(ImageInfo image) {
            return true;
        }

        @Override
        public double getWeight(PhysicalImage3 image) {
            return 1.0;
        }

        @Override
        public double getCoverage(ImageInfo image) {
            return 1.0;
        }

        @Override
        public int getRowCount(PhysicalImage3 image) {
            return 0;
        }

        @Override
        public int getLayer(ImageInfo image) {
            return 0;
        }

        @Override
        public double getScale(PhysicalImage3 image) {
            return 0;
        }

        @Override
        public double getQuality(ImageInfo image) {
            return 0;
        }

        @Override
        public String toString() {
            return "ALL_IMAGE_SELECTION";
        }
    };

    /**
     * DEFAULT is the same object as ALL_IMAGE_SELECTION, not a copy.
     */
    public static final ImageSelection DEFAULT = ALL_IMAGE_SELECTION;

    /**
     * Orders PhysicalImage3 objects by the ImageInfo of their tiles, using BY_QUALITY.
     */
    public static final Comparator<PhysicalImage3> BY_POSITION = new Comparator() {
        public int comparePositions(PhysicalImage3 physicalSegment, PhysicalImage3 physicalSegment1) {
            return BY_QUALITY.compare(physicalSegment.getTile().getImage(),
                                      physicalSegment1.getTile().getImage());
        }

        @Override
        public int compare(Object physicalSegment, Object physicalSegment1) {
            return this.comparePositions((PhysicalImage3)physicalSegment,
                                         (PhysicalImage3)physicalSegment1);
        }
    };

    public static final Comparator<ImageInfo> BY_QUALITY = new Comparator() {
        public int compareImages(ImageInfo physicalImage, ImageInfo physicalImage1) {
            // Type order follows ImageType declaration order, with the lower ordinal first.
            if (physicalImage.getImageType() != physicalImage1.getImageType()) {
                return physicalImage.getImageType().ordinal() - physicalImage1.getImageType().ordinal();
            }

            // Higher quality first
            if (Double.compare(physicalImage.getQuality(), physicalImage1.getQuality()) != 0) {
                // Negated so higher quality sorts first: qualities 0.8 and 0.5 give -1, putting
                // the 0.8 image ahead.
                return -Double.compare(physicalImage.getQuality(), physicalImage1.getQuality());
            }

            // Images with the same type and quality fall back to ascending index.
            return BY_COLUMN.compare(physicalImage, physicalImage1);
        }

        @Override
        public int compare(Object physicalImage, Object physicalImage1) {
            return this.compareImages((ImageInfo)physicalImage,
                                      (ImageInfo)physicalImage1);
        }
    };

    public static final Comparator<ImageInfo> BY_COLUMN = new Comparator() {
        public int compareColumns(ImageInfo physicalImage, ImageInfo physicalImage1) {
            // Returns the index difference: indices 3 and 7 give -4, so index 3 comes first.
            return physicalImage.getIndex() - physicalImage1.getIndex();
        }

        @Override
        public int compare(Object physicalImage, Object physicalImage1) {
            return this.compareColumns((ImageInfo)physicalImage,
                                       (ImageInfo)physicalImage1);
        }
    };

    public Iterable<PhysicalImage3> getImages(ImageLayer viewport);

    /**
     * Whether an image's info belongs to the selection; AbstractImageSelection.isSelected relies
     * on it.
     */
    public boolean accepts(ImageInfo image);

    /**
     * getWeight, getRowCount and getScale are the PhysicalImage3 forms that DefaultTileSetBuilder
     * uses for a tile set's weight, layer and quality. AbstractImageSelection answers them from
     * getCoverage, getLayer and getQuality of the tile's image.
     */
    public double getWeight(PhysicalImage3 image);

    public double getCoverage(ImageInfo image);

    public int getRowCount(PhysicalImage3 image);

    public int getLayer(ImageInfo image);

    public double getScale(PhysicalImage3 image);

    public double getQuality(ImageInfo image);
}
