package com.quatetix.mscope.viewer.component.tracemask;

/**
 * Decides whether a view is magnified enough to count as viewed: the magnification of its zoom level (what
 * {@code ZoomLevel.getPixelSize()} gives, e.g. 20 for a 20x level) reaches the minimum trace magnification.
 */
final class ScaleThreshold {

    private ScaleThreshold() {
    }

    /**
     * @param minimumMagnification the magnification to reach
     * @param magnification the magnification of the view (or of the slide's top level)
     * @return whether the magnification reaches the minimum; false for a magnification that is not positive
     */
    static boolean isReached(double minimumMagnification, double magnification) {
        return magnification > 0 && magnification >= minimumMagnification;
    }
}
