package com.quatetix.mscope.media.comm.client.service.audit;

/**
 * An audit entry could not be recorded.
 */
public class AuditApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuditApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
