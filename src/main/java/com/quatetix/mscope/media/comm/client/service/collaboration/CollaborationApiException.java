package com.quatetix.mscope.media.comm.client.service.collaboration;

import com.quatetix.mscope.common.http.DownloadException;

/**
 * A collaboration request failed; its type tells whether to give up the collaboration, wait for the
 * server or stop.
 */
public class CollaborationApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum Type {
        /** The server knows no such collaboration (any more). */
        COLLABORATION_NOT_FOUND,
        /** The server cannot be reached or cannot answer now; worth trying again. */
        COLLABORATION_SERVER_UNAVAILABLE,
        /** The server refused the request or its answer could not be read. */
        REQUEST_FAILED
    }

    private final Type type;

    public CollaborationApiException(Type type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
    }

    /**
     * @param action  what was asked of the server
     * @param failure why the request failed
     * @return the exception of the failure's type
     */
    public static CollaborationApiException of(String action, DownloadException failure) {
        Type type;
        switch (failure.getReason()) {
            case NOT_FOUND:
                type = Type.COLLABORATION_NOT_FOUND;
                break;
            case TIMEOUT:
            case SERVER_ERROR:
            case LOW_LEVEL_ERROR:
                type = Type.COLLABORATION_SERVER_UNAVAILABLE;
                break;
            default:
                type = Type.REQUEST_FAILED;
                break;
        }
        return new CollaborationApiException(type, action + " failed: " + failure.getMessage(), failure);
    }

    public Type getType() {
        return type;
    }
}
