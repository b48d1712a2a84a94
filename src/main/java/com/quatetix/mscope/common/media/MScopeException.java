package com.quatetix.mscope.common.media;

/**
 * Checked exception for errors while reading, opening or serving media.
 */
public class MScopeException extends Exception {

    private static final long serialVersionUID = 1L;

    public MScopeException() {
        super();
    }

    public MScopeException(String message) {
        super(message);
    }

    public MScopeException(Throwable cause) {
        super(cause);
    }

    public MScopeException(String message, Throwable cause) {
        super(message, cause);
    }
}
