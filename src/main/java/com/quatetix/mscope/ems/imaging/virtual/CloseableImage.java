package com.quatetix.mscope.ems.imaging.virtual;

import com.quatetix.mscope.common.media.MScopeException;

import java.io.Closeable;
import java.io.IOException;

/**
 * Interface extension for images that can be 'opened / closed' to save
 * resources
 *
 */
public interface CloseableImage extends Closeable {

    /**
     * Tells whether the resource is currently open, so callers can avoid a second open() or
     * close().
     */
    boolean isOpen();

    /**
     * Opens the image resource.
     *
     * @throws MScopeException if the resource could not be opened
     */
    void open()
            throws MScopeException, IOException;
}
