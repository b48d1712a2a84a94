package com.quatetix.mscope.ems.imaging.virtual;

import com.quatetix.mscope.common.media.MScopeException;

import java.io.File;
import java.util.List;

/**
 * Interface for images that have been opened from a file
 * 
 */
public interface FileSourcedImage extends ImageFileInfo {
    /**
     * Returns the folder that holds the {@link File} of this image
     *
     * @return The folder
     */
    File getParentDirectory();

    /**
     * Lists the files that represent this image.
     *
     * @return The list of files
     */
    List<File> listFiles() throws MScopeException;
}
