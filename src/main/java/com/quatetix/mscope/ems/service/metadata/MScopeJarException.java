package com.quatetix.mscope.ems.service.metadata;

import com.quatetix.mscope.common.media.MScopeException;

/**
 * Reading or writing a meta data jar failed.
 */
public class MScopeJarException extends MScopeException {

    private static final long serialVersionUID = 1L;

    public MScopeJarException(String message) {
        super(message);
    }

    public MScopeJarException(String message, Throwable cause) {
        super(message, cause);
    }
}
