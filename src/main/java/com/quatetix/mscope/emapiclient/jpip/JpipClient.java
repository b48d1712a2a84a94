package com.quatetix.mscope.emapiclient.jpip;

/**
 * The client end of a JPIP session, which the channel and the request dispatching of the session work
 * for.
 */
public interface JpipClient {
}
