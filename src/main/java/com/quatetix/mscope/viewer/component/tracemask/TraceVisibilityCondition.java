/*
 * Lets tracing proceed only once the painted position is fully decoded and matches the position
 * that was requested, so partly drawn or outdated frames are not recorded.
 */
package com.quatetix.mscope.viewer.component.tracemask;

import viewer.display.Holder;
import viewer.display.PaintedImagePosition;
import viewer.display.PositionUtils;
import viewer.display.RequestedImagePosition;

class TraceVisibilityCondition implements TraceCondition {

    public TraceVisibilityCondition(Holder<PaintedImagePosition> slideSource,
                             Holder<RequestedImagePosition> slideInfoSource) {
        this.slideSource = slideSource;
        this.slideInfoSource = slideInfoSource;
    }

    @Override
    public boolean isSatisfied() {
        PaintedImagePosition positionInfo = slideSource.get();
        // The && stops early, so the requested position is not compared while decoding is
        // incomplete.
        return positionInfo.isCompletelyDecoded() && matchesVisibility(positionInfo);
    }

    private boolean matchesVisibility(PaintedImagePosition positionInfo) {
        return PositionUtils.isSamePosition(positionInfo, slideInfoSource.get());
    }

    private final Holder<PaintedImagePosition> slideSource;
    private final Holder<RequestedImagePosition> slideInfoSource;
}
