package com.quatetix.mscope.common.util;

/**
 * Lenient parsing of configuration values.
 */
public final class ParseUtils {

    private ParseUtils() {
    }

    /**
     * @return the integer written in the text (surrounding blanks ignored), or {@code defaultValue} when the text
     * is not one
     */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
