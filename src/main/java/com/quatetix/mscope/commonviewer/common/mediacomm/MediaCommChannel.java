package com.quatetix.mscope.commonviewer.common.mediacomm;

import com.quatetix.mscope.media.comm.client.MediaCommClient;

import java.net.URL;

/**
 * Opens the MediaComm clients of the viewer: one client per configured service URL (annotations,
 * attributes, audit, viewer state, media highlight, collaboration).
 */
public class MediaCommChannel {

    /** Read timeout of the MediaComm requests, in milliseconds. */
    private static final int READ_TIMEOUT_MS = 20000;

    /** The channel of a viewer that configured no other: its clients use the default timeout. */
    public static final MediaCommChannel NONE = new MediaCommChannel(READ_TIMEOUT_MS);

    private final int readTimeoutMs;

    private MediaCommChannel(int readTimeoutMs) {
        this.readTimeoutMs = readTimeoutMs;
    }

    /**
     * @param serviceUrl the URL of the MediaComm servlet
     * @return a client sending its requests to the given URL
     */
    public MediaCommClient open(URL serviceUrl) {
        return new MediaCommClient(serviceUrl, readTimeoutMs);
    }
}
