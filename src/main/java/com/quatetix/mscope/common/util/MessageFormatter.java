/*
 * Turns a message key and any number of parameters into text.
 */
package com.quatetix.mscope.common.util;

public interface MessageFormatter {

    public String format(String key, Object... params);
}
