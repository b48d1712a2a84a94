/*
 * Turns the displayed slide's format into the tracingEnabled state value. Tracing counts as out of
 * tolerance when ScaleThreshold.isReached fails for the tolerance and the pixel size of the
 * slide's first level. A listener on the slide description calls fireChanged on every update,
 * without checking whether anything differs, so the value is asked for again. destroy detaches
 * that listener.
 */
package com.quatetix.mscope.viewer.component.tracemask;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import viewer.display.ConditionBase;
import viewer.display.ObservableValue;
import viewer.display.ParameterKey;
import viewer.display.ImageLayout;
import viewer.display.ValueListener;

class SlideBoundsState extends ConditionBase<ThumbnailTraceStateParameter> {
    private final ObservableValue<DisplayedSlideDescription> slideDescriptionSource;
    private final double tolerance;

    public SlideBoundsState(
            ObservableValue<DisplayedSlideDescription> slideDescriptionSource,
            double tolerance) {
        this.slideDescriptionSource = slideDescriptionSource;
        this.tolerance = tolerance;
        this.slideDescriptionSource.addListener(slideListener);
    }

    @Override
    public void destroy() {
        // The listener must be removed while the field still refers to it; nulling the field first
        // would pass null to removeListener.
        slideDescriptionSource.removeListener(slideListener);
        slideListener = null;

        super.destroy();
    }

    @Override
    public boolean isOutOfTolerance(ParameterKey<Boolean, ThumbnailTraceStateParameter> key) {
        // Only tracingEnabled is derived here; every other key is reported as within tolerance.
        // The slide description must already hold a value when this is asked.
        if (key == ThumbnailTraceStateParameter.tracingEnabled) {
            ImageLayout slideSize = slideDescriptionSource.get().getFormat();

            return !ScaleThreshold.isReached(
                    tolerance, slideSize.getFirstLevel()
                    .getPixelSize());
        }
        return false;
    }

    private ValueListener<DisplayedSlideDescription> slideListener = new ValueListener<DisplayedSlideDescription>() {
        @Override
        public void valueChanged(ObservableValue<DisplayedSlideDescription> source,
                DisplayedSlideDescription v) {
            SlideBoundsState.this.fireChanged();
        }
    };
}
