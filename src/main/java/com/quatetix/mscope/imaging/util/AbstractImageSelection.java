/*
 * Adapts the PhysicalImage3 methods of ImageSelection to the ImageInfo ones. Each bridge takes the
 * image from the image's tile and hands it to accepts, getCoverage, getLayer or getQuality, which
 * subclasses supply along with selectImages.
 */
package com.quatetix.mscope.imaging.util;

import viewer.display.PhysicalImage3;
import viewer.display.ImageLayer;

import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.ImageInfo;

import java.util.List;

public abstract class AbstractImageSelection implements ImageSelection {
    public AbstractImageSelection() {
    }

    public final boolean isSelected(PhysicalImage3 image) {
        return accepts(image.getTile().getImage());
    }

    @Override
    public final double getWeight(PhysicalImage3 image) {
        return getCoverage(image.getTile().getImage());
    }

    @Override
    public int getRowCount(PhysicalImage3 image) {
        return getLayer(image.getTile().getImage());
    }

    @Override
    public double getScale(PhysicalImage3 image) {
        return getQuality(image.getTile().getImage());
    }

    public abstract List<PhysicalImage3> selectImages(ImageLayer viewport);

    protected boolean isFullHrBrightField(ImageInfo image) {
        // True only for HR_BRIGHT_FIELD images whose coverage is at least 1.0, so a coverage of
        // 0.99 fails.
        return image.getImageType() == ImageType.HR_BRIGHT_FIELD && getCoverage(image) >= 1.0;
    }

    protected boolean isFullSelected(PhysicalImage3 image) {
        return isFullHrBrightField(image.getTile().getImage());
    }

    @Override
    public Iterable getImages(ImageLayer viewport) {
        return selectImages(viewport);
    }
}
