package com.quatetix.mscope.common.http;

import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;

/**
 * A download that failed, with the reason why.
 */
public class DownloadException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Why a download failed.
     */
    public enum Type {
        /** the URL cannot be downloaded (for example not HTTP-based) */
        INVALID_URL,
        /** the server or the connection did not answer in time */
        TIMEOUT,
        /** the server refused access (HTTP 401, 403) */
        ACCESS_DENIED,
        /** the server does not hold the resource (HTTP 404, 410) */
        NOT_FOUND,
        /** the server answered with another error status */
        SERVER_ERROR,
        /** the connection failed below HTTP (refused, unknown host, broken stream) */
        LOW_LEVEL_ERROR,
        /** the response arrived but could not be handled */
        RESPONSE_HANDLING_ERROR
    }

    private final Type reason;

    public DownloadException(Throwable cause, Type reason) {
        super(cause);
        this.reason = reason;
    }

    /**
     * A failure of the connection; the reason is read from the kind of the cause.
     */
    public DownloadException(Throwable cause) {
        this(cause, reasonOf(cause));
    }

    public DownloadException(String message, Type reason) {
        super(message);
        this.reason = reason;
    }

    /**
     * An error response of the server.
     *
     * @param message      the status message of the response
     * @param responseCode the HTTP status code
     */
    public DownloadException(String message, int responseCode) {
        super(responseCode + " " + message);
        this.reason = reasonOf(responseCode);
    }

    /**
     * @return why the download failed
     */
    public Type getReason() {
        return reason;
    }

    private static Type reasonOf(Throwable cause) {
        if (cause instanceof SocketTimeoutException) {
            return Type.TIMEOUT;
        }
        if (cause instanceof FileNotFoundException) {
            // HttpURLConnection reports 404 and 410 this way
            return Type.NOT_FOUND;
        }
        return Type.LOW_LEVEL_ERROR;
    }

    private static Type reasonOf(int responseCode) {
        switch (responseCode) {
            case 401:
            case 403:
                return Type.ACCESS_DENIED;
            case 404:
            case 410:
                return Type.NOT_FOUND;
            case 408:
            case 504:
                return Type.TIMEOUT;
            default:
                return Type.SERVER_ERROR;
        }
    }
}
