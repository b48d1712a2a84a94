package com.quatetix.mscope.ems.imaging.virtual.util;

import com.quatetix.mscope.common.media.MScopeException;

/**
 * Thrown when no registered slide format accepts a file.
 */
public class FormatNotSupportedException extends MScopeException {

    private static final long serialVersionUID = 1L;

    public FormatNotSupportedException(String message) {
        super(message);
    }
}
