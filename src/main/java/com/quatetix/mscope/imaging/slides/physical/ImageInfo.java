package com.quatetix.mscope.imaging.slides.physical;

/**
 * An image of a physical slide (bright field, fluorescence channel, overview) with its pyramid layers.
 */
public interface ImageInfo extends Comparable<Object> {

    int getIndex();

    ImageType getImageType();

    Iterable<? extends LayerInfo> getLayers();

    int getLayerCount();
}
