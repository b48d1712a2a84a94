package com.quatetix.mscope.media.comm.client.service.annotation;

/**
 * An annotation request failed or its answer could not be read.
 */
public class AnnotationApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public AnnotationApiException(String message) {
        super(message);
    }

    public AnnotationApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
