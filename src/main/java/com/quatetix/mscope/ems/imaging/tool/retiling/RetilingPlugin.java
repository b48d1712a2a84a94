package com.quatetix.mscope.ems.imaging.tool.retiling;

import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;

import java.io.File;

/**
 * Writes additional tiles (other levels or qualities) for an opened slide.
 */
public interface RetilingPlugin {

    /**
     * @param image the opened slide
     * @param lowerQualityFile where the tiles go when the image itself names no file
     */
    void retile(VirtualImage image, File lowerQualityFile) throws Exception;
}
