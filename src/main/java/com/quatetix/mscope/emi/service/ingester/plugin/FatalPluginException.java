package com.quatetix.mscope.emi.service.ingester.plugin;

/**
 * An ingest plugin failed on an image for good: the image is reported as failed and not tried again.
 */
public class FatalPluginException extends Exception {

    private static final long serialVersionUID = 1L;

    public FatalPluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
