package com.quatetix.mscope.imaging.slides.physical.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of an image of the physical slide descriptor of the media metadata. A bean: filled through its setters.
 */
public class PhysicalLayerDto {

    private int index;
    private int layerWidth;
    private int layerHeight;
    private int tileWidth;
    private int tileHeight;
    private int tileCountX;
    private int tileCountY;
    private int tileOverlapX;
    private int tileOverlapY;
    private double magnification;
    private double micronsPerPixel;
    private double relativeMagnificationIndex;
    private int maximumTileDisplacementNorth;
    private int maximumTileDisplacementEast;
    private int maximumTileDisplacementSouth;
    private int maximumTileDisplacementWest;
    private boolean hasAlphaColour;
    private int alphaColour;
    private List<Integer> zLevels = new ArrayList<Integer>();
    private boolean nativeLayer;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getLayerWidth() {
        return layerWidth;
    }

    public void setLayerWidth(int layerWidth) {
        this.layerWidth = layerWidth;
    }

    public int getLayerHeight() {
        return layerHeight;
    }

    public void setLayerHeight(int layerHeight) {
        this.layerHeight = layerHeight;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public void setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public void setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
    }

    public int getTileCountX() {
        return tileCountX;
    }

    public void setTileCountX(int tileCountX) {
        this.tileCountX = tileCountX;
    }

    public int getTileCountY() {
        return tileCountY;
    }

    public void setTileCountY(int tileCountY) {
        this.tileCountY = tileCountY;
    }

    public int getTileOverlapX() {
        return tileOverlapX;
    }

    public void setTileOverlapX(int tileOverlapX) {
        this.tileOverlapX = tileOverlapX;
    }

    public int getTileOverlapY() {
        return tileOverlapY;
    }

    public void setTileOverlapY(int tileOverlapY) {
        this.tileOverlapY = tileOverlapY;
    }

    public double getMagnification() {
        return magnification;
    }

    public void setMagnification(double magnification) {
        this.magnification = magnification;
    }

    public double getMicronsPerPixel() {
        return micronsPerPixel;
    }

    public void setMicronsPerPixel(double micronsPerPixel) {
        this.micronsPerPixel = micronsPerPixel;
    }

    public double getRelativeMagnificationIndex() {
        return relativeMagnificationIndex;
    }

    public void setRelativeMagnificationIndex(double relativeMagnificationIndex) {
        this.relativeMagnificationIndex = relativeMagnificationIndex;
    }

    public int getMaximumTileDisplacementNorth() {
        return maximumTileDisplacementNorth;
    }

    public void setMaximumTileDisplacementNorth(int maximumTileDisplacementNorth) {
        this.maximumTileDisplacementNorth = maximumTileDisplacementNorth;
    }

    public int getMaximumTileDisplacementEast() {
        return maximumTileDisplacementEast;
    }

    public void setMaximumTileDisplacementEast(int maximumTileDisplacementEast) {
        this.maximumTileDisplacementEast = maximumTileDisplacementEast;
    }

    public int getMaximumTileDisplacementSouth() {
        return maximumTileDisplacementSouth;
    }

    public void setMaximumTileDisplacementSouth(int maximumTileDisplacementSouth) {
        this.maximumTileDisplacementSouth = maximumTileDisplacementSouth;
    }

    public int getMaximumTileDisplacementWest() {
        return maximumTileDisplacementWest;
    }

    public void setMaximumTileDisplacementWest(int maximumTileDisplacementWest) {
        this.maximumTileDisplacementWest = maximumTileDisplacementWest;
    }

    public boolean isHasAlphaColour() {
        return hasAlphaColour;
    }

    public void setHasAlphaColour(boolean hasAlphaColour) {
        this.hasAlphaColour = hasAlphaColour;
    }

    public int getAlphaColour() {
        return alphaColour;
    }

    public void setAlphaColour(int alphaColour) {
        this.alphaColour = alphaColour;
    }

    public List<Integer> getZLevels() {
        return zLevels;
    }

    public void setZLevels(List<Integer> zLevels) {
        this.zLevels = zLevels;
    }

    public boolean isNativeLayer() {
        return nativeLayer;
    }

    public void setNativeLayer(boolean nativeLayer) {
        this.nativeLayer = nativeLayer;
    }
}
