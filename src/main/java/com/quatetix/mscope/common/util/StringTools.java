package com.quatetix.mscope.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers.
 */
public final class StringTools {

    private StringTools() {
    }

    /**
     * Splits the text at each separator character; consecutive separators give empty parts.
     */
    public static String[] split(String text, char separator) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == separator) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[0]);
    }
}
