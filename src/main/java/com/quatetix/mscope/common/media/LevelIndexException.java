package com.quatetix.mscope.common.media;

/**
 * Thrown when a level or layer index does not exist in an image.
 */
public class LevelIndexException extends MScopeException {

    private static final long serialVersionUID = 1L;

    public LevelIndexException(String message) {
        super(message);
    }

    public LevelIndexException(Throwable cause) {
        super(cause);
    }

    public LevelIndexException(String message, Throwable cause) {
        super(message, cause);
    }
}
