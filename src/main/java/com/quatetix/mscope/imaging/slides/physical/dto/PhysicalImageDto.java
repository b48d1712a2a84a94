package com.quatetix.mscope.imaging.slides.physical.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * An image of the physical slide descriptor of the media metadata. A bean: filled through its setters.
 */
public class PhysicalImageDto {

    private int index;
    private String description;
    private int imageType;
    private double bottomMagnification;
    private double bottomMicronsPerPixel;
    private double bottomRelativeMagnificationIndex;
    private double emissionWavelength;
    private int channelMultipliers;
    private int referenceGridImageOffsetX;
    private int referenceGridImageOffsetY;
    private int referenceGridImageWidth;
    private int referenceGridImageHeight;
    private List<PhysicalLayerDto> layers = new ArrayList<PhysicalLayerDto>();

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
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

    public double getBottomRelativeMagnificationIndex() {
        return bottomRelativeMagnificationIndex;
    }

    public void setBottomRelativeMagnificationIndex(double bottomRelativeMagnificationIndex) {
        this.bottomRelativeMagnificationIndex = bottomRelativeMagnificationIndex;
    }

    public double getEmissionWavelength() {
        return emissionWavelength;
    }

    public void setEmissionWavelength(double emissionWavelength) {
        this.emissionWavelength = emissionWavelength;
    }

    public int getChannelMultipliers() {
        return channelMultipliers;
    }

    public void setChannelMultipliers(int channelMultipliers) {
        this.channelMultipliers = channelMultipliers;
    }

    public int getReferenceGridImageOffsetX() {
        return referenceGridImageOffsetX;
    }

    public void setReferenceGridImageOffsetX(int referenceGridImageOffsetX) {
        this.referenceGridImageOffsetX = referenceGridImageOffsetX;
    }

    public int getReferenceGridImageOffsetY() {
        return referenceGridImageOffsetY;
    }

    public void setReferenceGridImageOffsetY(int referenceGridImageOffsetY) {
        this.referenceGridImageOffsetY = referenceGridImageOffsetY;
    }

    public int getReferenceGridImageWidth() {
        return referenceGridImageWidth;
    }

    public void setReferenceGridImageWidth(int referenceGridImageWidth) {
        this.referenceGridImageWidth = referenceGridImageWidth;
    }

    public int getReferenceGridImageHeight() {
        return referenceGridImageHeight;
    }

    public void setReferenceGridImageHeight(int referenceGridImageHeight) {
        this.referenceGridImageHeight = referenceGridImageHeight;
    }

    public List<PhysicalLayerDto> getLayers() {
        return layers;
    }

    public void setLayers(List<PhysicalLayerDto> layers) {
        this.layers = layers;
    }
}
