package com.quatetix.mscope.ems.imaging.virtual;

import viewer.display.KeyedFactory;

import java.io.File;

/**
 * Interface for {@link VirtualImage}s that can enumerate the contained {@link VirtualImage}s
 *
 */
public interface ImageSourceCollection {
    /**
     * Enumerates the contained {@link VirtualImage}s
     *
     * @return The contained {@link VirtualImage}s
     */
    Iterable<? extends VirtualImage> getImages();

    /**
     * Sets the {@link VirtualImage} factory for the contained {@link
     * VirtualImage}s.
     *
     * @param factory The factory to use to pool the contained {@link
     *                VirtualImage}s
     */
    void setImageFactory(KeyedFactory<File,VirtualImage,VirtualImage> factory);
}
