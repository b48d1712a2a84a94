package com.quatetix.mscope.ems.imaging.virtual;

import viewer.display.PhysicalSlideView;

/**
 * One Hamamatsu NDPI scan as the NDPIS reader combines several of them (one per channel) into one slide: an opened
 * pyramid image whose layout it copies and whose sub-images it offers.
 */
public interface NdpiImage extends PyramidLevelImage, SubImageProvider, CloseableImage, ImageFileInfo {

    /** The layout of the scan: its images and their layers. */
    PhysicalSlideView getSlideSpec();

    /** Drops the cached layout, so that it is computed again. */
    void resetSlideSpec();
}
