package com.quatetix.mscope.imaging.slides;

/**
 * Something shown at a scale of a slide (a zoom level, a viewport, an image of a view).
 */
public interface SlideSummary {

    /** The scale relative to the full resolution (1.0 = full resolution). */
    double getScale();

    /** The downsample factor relative to the full resolution. */
    default double getDownsample() {
        return 1 / getScale();
    }
}
