package com.quatetix.mscope.common.media;

import java.util.Locale;

/**
 * How measurements are shown (option "numberFormatting"): unit and plain or scientific notation.
 */
public enum NumberFormatting {
    MICROMETERS,
    MICROMETERS_SCIENTIFIC,
    MILLIMETERS,
    MILLIMETERS_SCIENTIFIC,
    BEST_FIT_SCIENTIFIC;

    /**
     * The formatting of the given name (any case); MICROMETERS when empty or unknown.
     */
    public static NumberFormatting parse(String value) {
        if (value != null) {
            String name = value.trim().toUpperCase(Locale.ROOT);
            for (NumberFormatting f : values()) {
                if (f.name().equals(name)) {
                    return f;
                }
            }
        }
        return MICROMETERS;
    }
}
