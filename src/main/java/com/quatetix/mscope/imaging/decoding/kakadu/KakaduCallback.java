package com.quatetix.mscope.imaging.decoding.kakadu;

import kdu_jni.KduException;

/**
 * What is read from a JPEG 2000 image while it is open (its size, the whole image, a region).
 *
 * @param <T> the type of what is read
 */
public interface KakaduCallback<T>
{
    /**
     * Reads from the open image.
     *
     * @param session the open image
     * @return what was read
     * @throws KduException if the image could not be decoded
     * @throws KakaduUnavailableException if the reading needs the Kakadu library, which is not available
     */
    T read(KakaduSession session)
        throws KduException, KakaduUnavailableException;
}
