package com.quatetix.mscope.imaging.slides.physical.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The physical slide descriptor of the media metadata (field names as in the metadata exchange). A bean: filled through its setters.
 */
public class PhysicalSlideDto {

    private int magnificationType;
    private int zLevelType;
    private double bottomMagnification;
    private double bottomMicronsPerPixel;
    private int slideWidth;
    private int slideHeight;
    private boolean hasBackgroundColour;
    private int backgroundColour;
    private List<PhysicalImageDto> images = new ArrayList<PhysicalImageDto>();

    public int getMagnificationType() {
        return magnificationType;
    }

    public void setMagnificationType(int magnificationType) {
        this.magnificationType = magnificationType;
    }

    public int getZLevelType() {
        return zLevelType;
    }

    public void setZLevelType(int zLevelType) {
        this.zLevelType = zLevelType;
    }

    public double getBottomMagnification() {
        return bottomMagnification;
    }

    public void setBottomMagnification(double bottomMagnification) {
        this.bottomMagnification = bottomMagnification;
    }

    public double getBottomMicronsPerPixel() {
        return bottomMicronsPerPixel;
    }

    public void setBottomMicronsPerPixel(double bottomMicronsPerPixel) {
        this.bottomMicronsPerPixel = bottomMicronsPerPixel;
    }

    public int getSlideWidth() {
        return slideWidth;
    }

    public void setSlideWidth(int slideWidth) {
        this.slideWidth = slideWidth;
    }

    public int getSlideHeight() {
        return slideHeight;
    }

    public void setSlideHeight(int slideHeight) {
        this.slideHeight = slideHeight;
    }

    public boolean isHasBackgroundColour() {
        return hasBackgroundColour;
    }

    public void setHasBackgroundColour(boolean hasBackgroundColour) {
        this.hasBackgroundColour = hasBackgroundColour;
    }

    public int getBackgroundColour() {
        return backgroundColour;
    }

    public void setBackgroundColour(int backgroundColour) {
        this.backgroundColour = backgroundColour;
    }

    public List<PhysicalImageDto> getImages() {
        return images;
    }

    public void setImages(List<PhysicalImageDto> images) {
        this.images = images;
    }
}
