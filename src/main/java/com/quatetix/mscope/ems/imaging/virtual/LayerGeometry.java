package com.quatetix.mscope.ems.imaging.virtual;

/**
 * A layer whose tiles may be displaced from their nominal grid position: the largest displacement, in pixels,
 * towards each side.
 */
public interface LayerGeometry {

    int getNorth();

    int getEast();

    int getSouth();

    int getWest();
}
