package com.quatetix.mscope.emapiclient.jpip;

/**
 * The image data of a JPIP target as a decoder reads it.
 */
public interface JpipSource {

    /**
     * @return whether the source has ended, so that nothing more is to be decoded from it
     */
    boolean isFinished();
}
