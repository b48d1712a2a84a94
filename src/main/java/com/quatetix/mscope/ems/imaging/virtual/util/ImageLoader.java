package com.quatetix.mscope.ems.imaging.virtual.util;

import viewer.display.KeyedFactory;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;

import java.io.File;
import java.io.IOException;

/**
 * Creates the virtual image of one slide format for a file.
 */
interface ImageLoader {

    /**
     * @param file the slide file
     * @param checkPath whether to check that the file exists and open the image
     * @param imageBuilder the factory that images made of other images use to open their parts
     */
    VirtualImage load(File file, boolean checkPath, KeyedFactory<File, VirtualImage, VirtualImage> imageBuilder)
            throws MScopeException, IOException;
}
