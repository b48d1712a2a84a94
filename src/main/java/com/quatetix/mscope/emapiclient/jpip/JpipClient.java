package com.quatetix.mscope.emapiclient.jpip;

import com.quatetix.mscope.emapiclient.jpip.bin.DataBin;

/**
 * The client end of a JPIP session, which the channel and the request dispatching of the session work
 * for: it keeps the data-bins that arrive.
 */
public interface JpipClient {

    /**
     * Keeps a piece of a data-bin that arrived.
     */
    void addBin(DataBin bin);
}
