package com.quatetix.mscope.emapiclient.jpip;

/**
 * Follows the responses of a JPIP channel for the current request and hands the data that arrived on to
 * a render consumer.
 */
public interface JpipHandler {

    /**
     * @param request the request whose responses to follow from now on
     */
    void setRequest(JpipRequest request);

    /**
     * Stops following the channel.
     */
    void release();
}
