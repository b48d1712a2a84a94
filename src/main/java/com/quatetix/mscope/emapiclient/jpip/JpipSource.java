package com.quatetix.mscope.emapiclient.jpip;

/**
 * The image data of a JPIP target as a decoder reads it.
 */
public interface JpipSource {

    /**
     * @return whether the source has ended, so that nothing more is to be decoded from it
     */
    boolean isFinished();

    /**
     * @return the bytes of the data-bin received so far (missing ones are zero), or null when none arrived
     */
    byte[] getBinData(int binClass, long codestreamId, long binId);
}
