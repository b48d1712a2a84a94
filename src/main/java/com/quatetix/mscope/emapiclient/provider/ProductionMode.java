package com.quatetix.mscope.emapiclient.provider;

/**
 * How a slide image producer produces its images.
 */
public enum ProductionMode {
    /** Streaming production for the image display. */
    DEFAULT
}
