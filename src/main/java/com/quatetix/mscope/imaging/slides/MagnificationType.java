package com.quatetix.mscope.imaging.slides;

/**
 * How the magnification of a slide is given: optical (objective magnification, e.g. 20x) or digital (a scale factor
 * of the scanned image, 1.0 = full resolution). The order is the one of the media metadata.
 */
public enum MagnificationType {
    OPTICAL("x"),
    DIGITAL("pct");

    private final String suffix;

    MagnificationType(String suffix) {
        this.suffix = suffix;
    }

    /** The suffix written after a magnification value of this type (e.g. in file names). */
    public String getSuffix() {
        return suffix;
    }
}
