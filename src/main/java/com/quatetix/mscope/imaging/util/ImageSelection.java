package com.quatetix.mscope.imaging.util;

import viewer.display.PhysicalImage3;
import viewer.display.ImageLayer;

import com.quatetix.mscope.imaging.slides.physical.PhysicalImage;

import java.util.Collections;
import java.util.Comparator;

public interface ImageSelection {
    public static final ImageSelection NO_IMAGE_SELECTION = new ImageSelection() {
        @Override
        public Iterable<PhysicalImage3> getImages(ImageLayer viewport) {
            return Collections.emptyList();
        }

        @Override
        public boolean accepts(PhysicalImage image) {
            return false;
        }

        @Override
        public double getWeight(PhysicalImage3 image) {
            return 0;
        }

        @Override
        public double getCoverage(PhysicalImage image) {
            return 0;
        }

        @Override
        public int getRowCount(PhysicalImage3 image) {
            return 0;
        }

        @Override
        public int getLayer(PhysicalImage image) {
            return 0;
        }

        @Override
        public double getScale(PhysicalImage3 image) {
            return 0;
        }

        @Override
        public double getQuality(PhysicalImage image) {
            return 0;
        }

        @Override
        public String toString() {
            return "NO_IMAGE_SELECTION";
        }
    };

    public static final ImageSelection ALL_IMAGE_SELECTION = new ImageSelection() {
        @Override
        public Iterable<PhysicalImage3> getImages(ImageLayer viewport) {
            return viewport.getSortedImages(BY_POSITION);
        }

        @Override
        public boolean accepts(PhysicalImage image) {
            return true;
        }

        @Override
        public double getWeight(PhysicalImage3 image) {
            return 1.0;
        }

        @Override
        public double getCoverage(PhysicalImage image) {
            return 1.0;
        }

        @Override
        public int getRowCount(PhysicalImage3 image) {
            return 0;
        }

        @Override
        public int getLayer(PhysicalImage image) {
            return 0;
        }

        @Override
        public double getScale(PhysicalImage3 image) {
            return 0;
        }

        @Override
        public double getQuality(PhysicalImage image) {
            return 0;
        }

        @Override
        public String toString() {
            return "ALL_IMAGE_SELECTION";
        }
    };

    public static final ImageSelection DEFAULT = ALL_IMAGE_SELECTION;

    public static final Comparator<PhysicalImage3> BY_POSITION = new Comparator() {
        public int comparePositions(PhysicalImage3 physicalSegment, PhysicalImage3 physicalSegment1) {
            return BY_QUALITY.compare(physicalSegment.getTile().getPhysicalImage(),
                                      physicalSegment1.getTile().getPhysicalImage());
        }

        @Override
        public int compare(Object physicalSegment, Object physicalSegment1) {
            return this.comparePositions((PhysicalImage3)physicalSegment,
                                         (PhysicalImage3)physicalSegment1);
        }
    };

    public static final Comparator<PhysicalImage> BY_QUALITY = new Comparator() {
        public int compareImages(PhysicalImage physicalImage, PhysicalImage physicalImage1) {
            if (physicalImage.getType() != physicalImage1.getType()) {
                return physicalImage.getType().ordinal() - physicalImage1.getType().ordinal();
            }

            // Higher quality first
            if (Double.compare(physicalImage.getQuality(), physicalImage1.getQuality()) != 0) {
                return -Double.compare(physicalImage.getQuality(), physicalImage1.getQuality());
            }

            return BY_COLUMN.compare(physicalImage, physicalImage1);
        }

        @Override
        public int compare(Object physicalImage, Object physicalImage1) {
            return this.compareImages((PhysicalImage)physicalImage,
                                      (PhysicalImage)physicalImage1);
        }
    };

    public static final Comparator<PhysicalImage> BY_COLUMN = new Comparator() {
        public int compareColumns(PhysicalImage physicalImage, PhysicalImage physicalImage1) {
            return physicalImage.getColumn() - physicalImage1.getColumn();
        }

        @Override
        public int compare(Object physicalImage, Object physicalImage1) {
            return this.compareColumns((PhysicalImage)physicalImage,
                                       (PhysicalImage)physicalImage1);
        }
    };

    public Iterable<PhysicalImage3> getImages(ImageLayer viewport);

    public boolean accepts(PhysicalImage image);

    public double getWeight(PhysicalImage3 image);

    public double getCoverage(PhysicalImage image);

    public int getRowCount(PhysicalImage3 image);

    public int getLayer(PhysicalImage image);

    public double getScale(PhysicalImage3 image);

    public double getQuality(PhysicalImage image);
}
