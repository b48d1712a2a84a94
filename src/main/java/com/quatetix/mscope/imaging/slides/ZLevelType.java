package com.quatetix.mscope.imaging.slides;

/**
 * How the z-levels (focal planes) of a slide are named: by their number, or by their distance in nanometres.
 * The order is the one of the media metadata.
 */
public enum ZLevelType {
    DEFAULT,
    NANOMETRE;

    /** The label of a z-level of this type. */
    public String formatLabel(int zLevel) {
        if (this == NANOMETRE) {
            return zLevel + " nm";
        }
        return String.valueOf(zLevel);
    }
}
