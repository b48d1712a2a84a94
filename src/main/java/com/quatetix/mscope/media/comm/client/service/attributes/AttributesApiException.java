package com.quatetix.mscope.media.comm.client.service.attributes;

/**
 * An attribute request could not be sent, or its answer could not be read.
 */
public class AttributesApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public AttributesApiException(String message) {
        super(message);
    }

    public AttributesApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public AttributesApiException(Throwable cause) {
        super(cause);
    }
}
