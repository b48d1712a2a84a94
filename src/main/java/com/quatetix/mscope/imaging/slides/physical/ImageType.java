package com.quatetix.mscope.imaging.slides.physical;

/**
 * The kind of an image of a physical slide. The order is the one of the media metadata ({@code imageType} index).
 */
public enum ImageType {
    HR_BRIGHT_FIELD,
    HR_FLUORESCENCE,
    OVERVIEW,
    /** A high-resolution image of unknown kind. */
    HR_UNKNOWN
}
