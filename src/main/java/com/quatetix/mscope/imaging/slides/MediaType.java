package com.quatetix.mscope.imaging.slides;

/**
 * The kind of a medium, as given by the media metadata property {@code mediaType}.
 */
public enum MediaType {
    SLIDE,
    DOCUMENT,
    OTHER
}
