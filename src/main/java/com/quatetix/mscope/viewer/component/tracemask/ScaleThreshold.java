package com.quatetix.mscope.viewer.component.tracemask;

/**
 * Decides whether a view is magnified enough to count as viewed: its magnification, the ratio of the reference
 * pixel size (the pixel size at magnification 1) to its own pixel size, reaches the minimum trace magnification.
 */
final class ScaleThreshold {

    private ScaleThreshold() {
    }

    /**
     * @param minimumMagnification the magnification to reach
     * @param pixelSize the pixel size of the view
     * @param referencePixelSize the pixel size at magnification 1
     * @return whether referencePixelSize / pixelSize reaches minimumMagnification; false for sizes that are not
     * positive
     */
    static boolean isReached(double minimumMagnification, double pixelSize, double referencePixelSize) {
        if (!(pixelSize > 0) || !(referencePixelSize > 0)) {
            return false;
        }
        return referencePixelSize / pixelSize >= minimumMagnification;
    }
}
