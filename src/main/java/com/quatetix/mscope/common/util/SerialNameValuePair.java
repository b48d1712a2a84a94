package com.quatetix.mscope.common.util;

/**
 * A name-value pair sent to a remote service (serialized with the request).
 */
public class SerialNameValuePair extends ImmutableNameValuePair {

    private static final long serialVersionUID = 1L;

    public SerialNameValuePair(String name, String value) {
        super(name, value);
    }
}
