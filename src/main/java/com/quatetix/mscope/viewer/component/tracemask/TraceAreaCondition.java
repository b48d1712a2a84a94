package com.quatetix.mscope.viewer.component.tracemask;

import viewer.display.Holder;
import viewer.display.PaintedImagePosition;
import viewer.display.SlideViewport;

class TraceAreaCondition implements TraceCondition {

    public TraceAreaCondition(Holder<PaintedImagePosition> slideSource,
            double threshold) {
        this.slideSource = slideSource;
        this.threshold = threshold;
    }

    @Override
    public boolean isSatisfied() {
        if (slideSource != null) {
            SlideViewport slideViewport = slideSource.get().getViewport();
            double pixelSize = slideViewport.getZoom().getPixelSize();
            return ScaleThreshold.isReached(
                    threshold,
                    pixelSize,
                    slideViewport.getBaseLevel().getMaxPixelSize());
        } else {
            return false;
        }
    }

    private final Holder<PaintedImagePosition> slideSource;
    private final double threshold;
}
