package com.quatetix.mscope.imaging.decoding.kakadu;

import kdu_jni.KduException;
import kdu_jni.Kdu_codestream;
import kdu_jni.Kdu_dims;

/**
 * Decodes a region of the code-stream of a JPIP source (see {@link CodestreamReader#decode}).
 *
 * @param <T> the type of what is decoded
 */
public interface CodestreamCallback<T>
{
    /**
     * @param codestream the open code-stream
     * @param region the region, in the pixels of the resolution level decoded
     * @param discardLevels how many resolution levels are dropped (each halves the size)
     * @param layers how many quality layers are decoded
     * @return what was decoded
     */
    T handle(Kdu_codestream codestream, Kdu_dims region, int discardLevels, int layers)
        throws KduException;
}
