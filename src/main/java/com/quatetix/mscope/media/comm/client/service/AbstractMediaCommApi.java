package com.quatetix.mscope.media.comm.client.service;

import com.quatetix.mscope.common.http.DownloadException;
import com.quatetix.mscope.media.comm.client.MediaCommClient;
import com.quatetix.mscope.media.comm.client.MediaCommResponse;

import java.util.Map;

/**
 * Base of the APIs of one MediaComm service: sends the commands of that service through a client.
 */
public abstract class AbstractMediaCommApi {

    /** The content type of the protobuf payloads. */
    protected static final String PROTOBUF = "application/x-protobuf";

    private final String service;
    private final MediaCommClient client;

    protected AbstractMediaCommApi(String service, MediaCommClient client) {
        this.service = service;
        this.client = client;
    }

    protected MediaCommResponse getRequest(String command, Map<String, String> parameters) throws DownloadException {
        return client.getRequest(service, command, parameters);
    }

    /**
     * Posts a command with a protobuf payload.
     */
    protected MediaCommResponse postRequest(String command, Map<String, String> parameters, byte[] data)
            throws DownloadException {
        return client.postRequest(service, command, parameters, PROTOBUF, data);
    }

    /**
     * Posts a command that carries no payload.
     */
    protected MediaCommResponse postRequest(String command, Map<String, String> parameters) throws DownloadException {
        return client.postRequest(service, command, parameters, PROTOBUF, new byte[0]);
    }
}
