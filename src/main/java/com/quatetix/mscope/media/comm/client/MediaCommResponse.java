package com.quatetix.mscope.media.comm.client;

/**
 * The body of a successful answer of a MediaComm service.
 */
public class MediaCommResponse {

    private final byte[] body;

    public MediaCommResponse(byte[] body) {
        this.body = body;
    }

    /**
     * @return the body of the answer, empty when the server sent none
     */
    public byte[] getAsBytes() {
        return body;
    }
}
