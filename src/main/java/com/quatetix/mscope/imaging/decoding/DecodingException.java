package com.quatetix.mscope.imaging.decoding;

/**
 * A decoder failed to decode an image.
 */
public class DecodingException extends Exception {

    private static final long serialVersionUID = 1L;

    public DecodingException(String message) {
        super(message);
    }

    public DecodingException(Throwable cause) {
        super(cause);
    }
}
