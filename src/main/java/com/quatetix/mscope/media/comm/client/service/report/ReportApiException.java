package com.quatetix.mscope.media.comm.client.service.report;

/**
 * A report-image request failed or its answer could not be read.
 */
public class ReportApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReportApiException() {
        super();
    }

    public ReportApiException(String message) {
        super(message);
    }

    public ReportApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReportApiException(Throwable cause) {
        super(cause);
    }
}
