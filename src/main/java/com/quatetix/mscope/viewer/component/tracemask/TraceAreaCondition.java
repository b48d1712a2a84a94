/*
 * Lets tracing proceed only when the current viewport zoom's pixel size passes
 * ScaleThreshold.isReached for the given threshold.
 */
package com.quatetix.mscope.viewer.component.tracemask;

import viewer.display.Holder;
import viewer.display.PaintedImagePosition;
import viewer.display.ImageLayer;

class TraceAreaCondition implements TraceCondition {

    public TraceAreaCondition(Holder<PaintedImagePosition> slideSource,
            double threshold) {
        this.slideSource = slideSource;
        this.threshold = threshold;
    }

    @Override
    public boolean isSatisfied() {
        // A null holder always yields false, so no area is recorded. Otherwise the holder must
        // contain a position.
        if (slideSource != null) {
            ImageLayer slideViewport = slideSource.get().getLayout();
            double pixelSize = slideViewport.getZoom().getPixelSize();
            return ScaleThreshold.isReached(
                    threshold,
                    pixelSize);
        } else {
            return false;
        }
    }

    private final Holder<PaintedImagePosition> slideSource;
    private final double threshold;
}
