package com.quatetix.mscope.imaging.util;

import viewer.display.PhysicalSegment;
import viewer.display.SlideViewport;

import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.PhysicalImage;

import java.util.List;

public abstract class AbstractImageSelection implements ImageSelection {
    public AbstractImageSelection() {
    }

    public final boolean isSelected(PhysicalSegment image) {
        return accepts(image.getTile().getPhysicalImage());
    }

    @Override
    public final double getWeight(PhysicalSegment image) {
        return getCoverage(image.getTile().getPhysicalImage());
    }

    @Override
    public int getRowCount(PhysicalSegment image) {
        return getLayer(image.getTile().getPhysicalImage());
    }

    @Override
    public double getScale(PhysicalSegment image) {
        return getQuality(image.getTile().getPhysicalImage());
    }

    public abstract List<PhysicalSegment> selectImages(SlideViewport viewport);

    protected boolean isFullHrBrightField(PhysicalImage image) {
        return image.getType() == ImageType.HR_BRIGHT_FIELD && getCoverage(image) >= 1.0;
    }

    protected boolean isFullSelected(PhysicalSegment image) {
        return isFullHrBrightField(image.getTile().getPhysicalImage());
    }

    @Override
    public Iterable getImages(SlideViewport viewport) {
        return selectImages(viewport);
    }
}
