package com.quatetix.mscope.common.util;

import java.io.Serializable;

/**
 * A name and its value, fixed once made.
 */
public class ImmutableNameValuePair implements NamedValue, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;

    public ImmutableNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImmutableNameValuePair)) {
            return false;
        }
        ImmutableNameValuePair other = (ImmutableNameValuePair) o;
        return ObjectUtils.equalsSafe(name, other.name) && ObjectUtils.equalsSafe(value, other.value);
    }

    @Override
    public int hashCode() {
        return (name == null ? 0 : name.hashCode()) * 31 + (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
