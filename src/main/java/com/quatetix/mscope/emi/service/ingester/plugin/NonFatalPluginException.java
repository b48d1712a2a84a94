package com.quatetix.mscope.emi.service.ingester.plugin;

/**
 * An ingest plugin could not handle an image this time (a service is not reachable, the file is still being
 * written ...): the image is tried again at a later scan.
 */
public class NonFatalPluginException extends Exception {

    private static final long serialVersionUID = 1L;

    public NonFatalPluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
