package com.quatetix.mscope.imaging.decoding;

/**
 * A decoder plugin could not be created (e.g. its native library is not available).
 */
public class DecodingPluginCreationException extends Exception {

    private static final long serialVersionUID = 1L;

    public DecodingPluginCreationException(String message) {
        super(message);
    }

    public DecodingPluginCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
