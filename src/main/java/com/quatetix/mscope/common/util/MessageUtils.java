package com.quatetix.mscope.common.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Formats messages of a resource bundle.
 */
public final class MessageUtils {

    private MessageUtils() {
    }

    /**
     * @return the bundle's pattern for the key filled with the arguments ({@link MessageFormat}); the key and the
     * arguments when the bundle lacks the key
     */
    public static String format(ResourceBundle bundle, String key, Object... args) {
        String pattern;
        try {
            pattern = bundle.getString(key);
        } catch (MissingResourceException e) {
            StringBuilder sb = new StringBuilder(key);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
        return MessageFormat.format(pattern, args);
    }
}
