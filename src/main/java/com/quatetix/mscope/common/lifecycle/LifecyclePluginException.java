package com.quatetix.mscope.common.lifecycle;

/**
 * A lifecycle plugin failed to start or to stop.
 */
public class LifecyclePluginException extends Exception {

    private static final long serialVersionUID = 1L;

    public LifecyclePluginException(String message) {
        super(message);
    }

    public LifecyclePluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
