package com.quatetix.mscope.common.http;

/**
 * The answer of a server to an HTTP request: the status and the body (or the error text).
 */
public class HttpResponse {

    private final int statusCode;
    private final String statusMessage;
    private final byte[] body;

    public HttpResponse(int statusCode, String statusMessage, byte[] body) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * @return whether the status is 2xx
     */
    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }

    /**
     * @return the body of the response (of the error response when not successful)
     */
    public byte[] getBody() {
        return body;
    }

    /**
     * @return a description of the failure: the status and the error text the server sent
     */
    public String getErrorMessage() {
        String text = new String(body, java.nio.charset.StandardCharsets.UTF_8).trim();
        return statusCode + " " + statusMessage + (text.isEmpty() ? "" : ": " + text);
    }
}
