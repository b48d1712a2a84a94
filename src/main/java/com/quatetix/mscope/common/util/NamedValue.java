package com.quatetix.mscope.common.util;

/**
 * This interface represents an entity that has a name and value.
 */
public interface NamedValue {

    public String getName();

    /**
     * Values are exposed as text only.
     */
    public String getValue();
}
