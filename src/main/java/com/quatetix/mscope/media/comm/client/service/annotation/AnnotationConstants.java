package com.quatetix.mscope.media.comm.client.service.annotation;

/**
 * Constants of the annotation service.
 */
public final class AnnotationConstants {

    /**
     * What the user may do with the annotations of a media.
     */
    public enum AllowedAction {
        READ_ALLOWED, CREATE_UPDATE_DELETE_ALLOWED
    }

    private AnnotationConstants() {
    }
}
