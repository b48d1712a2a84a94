package com.quatetix.mscope.ems.imaging.virtual;

import com.quatetix.mscope.common.media.MScopeException;

/**
 * Thrown when an image cannot be opened yet because one of its files is not available (still being copied or
 * written); opening it again later may succeed.
 */
public class ImageNotReadyException extends MScopeException {

    private static final long serialVersionUID = 1L;

    public ImageNotReadyException(String message) {
        super(message);
    }
}
