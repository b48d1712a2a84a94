package com.quatetix.mscope.viewer.context.imagedisplay.impl;

import viewer.display.ChangeListener4;
import viewer.display.ObservableValue;
import viewer.display.ValueHolder;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;

/**
 * Whether a display shows an image, following its slide: an image is shown while the slide's media is available
 * ({@link DisplayedSlideDescription.MediaState#AVAILABLE}); requested, failed or missing media show none.
 */
class DisplayStateMapper extends ValueHolder<InteractiveImageDisplayContext.State> {

    private final ObservableValue<DisplayedSlideDescription> slideSource;

    private final ChangeListener4<ObservableValue<DisplayedSlideDescription>, DisplayedSlideDescription> slideListener =
        new ChangeListener4<ObservableValue<DisplayedSlideDescription>, DisplayedSlideDescription>() {
            @Override
            public void changed(ObservableValue<DisplayedSlideDescription> source, DisplayedSlideDescription slide) {
                set(stateOf(slide));
            }
        };

    DisplayStateMapper(ObservableValue<DisplayedSlideDescription> slideSource) {
        super(stateOf(slideSource.getValue()));
        this.slideSource = slideSource;
        slideSource.addListener(slideListener);
    }

    static InteractiveImageDisplayContext.State stateOf(DisplayedSlideDescription slide) {
        return slide != null && slide.getMediaState() == DisplayedSlideDescription.MediaState.AVAILABLE
                ? InteractiveImageDisplayContext.State.IMAGE : InteractiveImageDisplayContext.State.NO_IMAGE;
    }

    @Override
    public void destroy() {
        try {
            slideSource.removeListener(slideListener);
        } finally {
            super.destroy();
        }
    }
}
