package com.quatetix.mscope.imaging.slides.physical;

import viewer.display.PhysicalImageView;
import viewer.display.PhysicalSlideView;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.imaging.slides.SlideUtils;

/**
 * Looks up the images and layers of a physical slide layout by index and by scale (the size of a layer relative to
 * the full resolution of its image). The layers of a layout are {@link PhysicalSlide}s.
 */
public class PhysicalSlideUtils {

    private PhysicalSlideUtils() {
    }

    /**
     * @return the image with the index, {@code null} if the layout has none
     */
    public static PhysicalImageView findImage(PhysicalSlideView layout, int imageIndex) {
        if (imageIndex < 0 || imageIndex >= layout.getImageCount()) {
            return null;
        }
        return layout.getImage(imageIndex);
    }

    /**
     * @return the layer with the index in the image, {@code null} if there is none (or no image)
     */
    public static PhysicalSlide findLayer(PhysicalImageView image, int layerIndex) {
        if (image == null || layerIndex < 0 || layerIndex >= image.getLayerCount()) {
            return null;
        }
        return (PhysicalSlide) image.getLayer(layerIndex);
    }

    /**
     * @return the image with the index
     * @throws LevelIndexException if the layout has no such image
     */
    public static PhysicalImageView getLayers(PhysicalSlideView layout, int imageIndex) throws LevelIndexException {
        PhysicalImageView image = findImage(layout, imageIndex);
        if (image == null) {
            throw new LevelIndexException("The slide has " + layout.getImageCount() + " images, " + imageIndex
                    + " is not a valid image index");
        }
        return image;
    }

    /**
     * A layer given by its index alone, which (as in a level index without image) is a layer of the first image.
     *
     * @throws LevelIndexException if the first image has no such layer
     */
    public static PhysicalSlide getLayer(PhysicalSlideView layout, int layerIndex) throws LevelIndexException {
        PhysicalSlide layer = findLayer(getLayers(layout, 0), layerIndex);
        if (layer == null) {
            throw new LevelIndexException("The first image has no layer " + layerIndex);
        }
        return layer;
    }

    /**
     * The layer that a layer at the scale is computed from: the coarsest of the layers finer than the scale.
     *
     * @return the layer, {@code null} if no layer is finer than the scale
     */
    public static PhysicalSlide findLayer(PhysicalImageView image, double scale) {
        PhysicalSlide source = null;
        for (int i = 0; i < image.getLayerCount(); i++) {
            PhysicalSlide layer = (PhysicalSlide) image.getLayer(i);
            if (layer.getScale() > scale && !SlideUtils.approxEqual(layer.getScale(), scale)
                    && (source == null || layer.getScale() < source.getScale())) {
                source = layer;
            }
        }
        return source;
    }

    /**
     * @return the layer of the image at the scale, {@code null} if the image has none (or there is no such image)
     */
    public static PhysicalSlide findLayerAt(PhysicalSlideView layout, double scale, int imageIndex) {
        PhysicalImageView image = findImage(layout, imageIndex);
        if (image == null) {
            return null;
        }
        for (int i = 0; i < image.getLayerCount(); i++) {
            PhysicalSlide layer = (PhysicalSlide) image.getLayer(i);
            if (SlideUtils.approxEqual(layer.getScale(), scale)) {
                return layer;
            }
        }
        return null;
    }

    /**
     * Whether the image has a layer of its own at the scale that holds the z-level, so that its tiles are read as
     * they are stored rather than computed from another layer.
     */
    public static boolean matches(PhysicalSlideView layout, int imageIndex, double scale, int zLevel) {
        PhysicalSlide layer = findLayerAt(layout, scale, imageIndex);
        if (layer == null) {
            return false;
        }
        for (Integer z : layer.getZLevels()) {
            if (z == zLevel) {
                return true;
            }
        }
        return false;
    }
}
