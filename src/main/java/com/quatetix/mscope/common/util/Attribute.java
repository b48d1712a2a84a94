/*
 * Declares a named value and the fixed set of known attributes.
 */
package com.quatetix.mscope.common.util;

public interface Attribute extends NamedValue {

    public enum ATTRIBUTES {
        /**
         * Each constant pairs a lower-case key with a display name, such as DATE with "Scan Date".
         */
        AUTHOR("author", "Author"), INSTITUTION("institution", "Institution"), DATE("date", "Scan Date");

        private final String attributeKey;

        private final String attributeName;

        private ATTRIBUTES(final String attributeKey, final String attributeName) {
            this.attributeKey = attributeKey;
            this.attributeName = attributeName;
        }
    }
}
