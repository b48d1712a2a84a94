package com.quatetix.mscope.common.lifecycle;

/**
 * A lifecycle could not be set up.
 */
public class LifecycleInitializationException extends Exception {

    private static final long serialVersionUID = 1L;

    public LifecycleInitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
