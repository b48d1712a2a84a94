package com.quatetix.mscope.common.media;

import java.util.Locale;

/**
 * The extra images of a slide besides the scan: the label and the macro (overview) image.
 */
public enum SubImageType {
    NONE,
    LABEL,
    MACRO;

    /**
     * The type of the given name (any case, as in the "subImages" property); NONE when unknown.
     */
    public static SubImageType parse(String value) {
        if (value != null) {
            String name = value.trim().toUpperCase(Locale.ROOT);
            for (SubImageType t : values()) {
                if (t.name().equals(name)) {
                    return t;
                }
            }
        }
        return NONE;
    }
}
