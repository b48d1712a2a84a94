/*
 * Turns changes of the viewport size, the pixel budget or the displayed slide into a size request.
 * Each change reads the current viewport size, shrinks it to the pixel budget when its area is too
 * large, and passes it to sizeCallback tagged "user". The first request goes out even for an empty
 * size; after that, empty sizes are skipped. destroy unregisters all three listeners.
 */
package com.quatetix.mscope.viewer.component.navigation;

import viewer.display.ObservableValue;
import viewer.display.SlideZoomLevel;
import viewer.display.ValueListener;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

class ViewportSizeController implements Destroyable {

    private final ObservableValue<ImageSize> viewportSize;
    private final ObservableValue<Long> maxPixels;
    private final ObservableValue<DisplayedSlideDescription> slideDescription;
    private final ActionGroup<ImageSize> sizeCallback;
    /**
     * True until the first request is sent; while true, an empty viewport size is still passed on.
     */
    private boolean autoFit = true;

    public ViewportSizeController(ObservableValue<ImageSize> viewportSize,
                                  ObservableValue<Long> maxPixels,
                                  ObservableValue<DisplayedSlideDescription> slideDescription,
                                  ActionGroup<ImageSize> sizeCallback) {
        this.viewportSize = viewportSize;
        this.maxPixels = maxPixels;
        this.slideDescription = slideDescription;
        this.sizeCallback = sizeCallback;
        // The listener fields are filled by their initializers, which run before this body, so
        // none is null here.
        viewportSize.addListener(viewportListener);
        maxPixels.addListener(maxPixelsListener);
        slideDescription.addListener(slideListener);
    }

    @Override
    public void destroy() {
        viewportSize.removeListener(viewportListener);
        viewportListener = null;
        maxPixels.removeListener(maxPixelsListener);
        maxPixelsListener = null;
        slideDescription.removeListener(slideListener);
        slideListener = null;
    }

    private ImageSize clampToMaxPixels(ImageSize size) {
        // maxPixels must hold a value, since it is unboxed. Sizes at or under the budget pass
        // unchanged, e.g. 1000x800 = 800000 under a budget of 1000000.
        long maxPixels = this.maxPixels.getValue();
        if (size.getWidth() * size.getHeight() <= maxPixels) {
            return size;
        } else {
            return fitWithinPixelBudget(size, maxPixels);
        }
    }

    // Picks a size with the slide's aspect ratio whose area stays within the pixel budget
    private ImageSize fitWithinPixelBudget(ImageSize candidate, long maxPixels) {
        // The aspect ratio comes from the slide's first level, so the slide description must be
        // set when the budget is exceeded. Worked case: a first level of 4000x2000 gives ratio
        // 0.5, and a budget of 1000000 gives 1414.2 x 707.1. For a candidate of 1000x2000 the
        // width is over and the height under, so the width becomes 1000 and the height 1000000 /
        // 1000 = 1000.
        SlideZoomLevel maxLayout = (SlideZoomLevel) slideDescription.getValue().getFormat().getFirstLevel();
        ImageSize maxLayoutSize = maxLayout.getSize();
        double aspectRatio = maxLayoutSize.getHeight() / ((double) maxLayoutSize.getWidth());
        double newWidth = Math.sqrt(maxPixels / aspectRatio);
        double newHeight = maxPixels / newWidth;
        if (newWidth > candidate.getWidth() && newHeight < candidate.getHeight()) {
            newWidth = candidate.getWidth();
            newHeight = maxPixels / newWidth;
        } else if (newHeight > candidate.getHeight() && newWidth < candidate.getWidth()) {
            newHeight = candidate.getHeight();
            newWidth = maxPixels / newHeight;
        }

        // Truncates to whole pixels and never returns a dimension below 1.
        return new ImageSize(Math.max((int) newWidth, 1), Math.max((int) newHeight, 1));
    }

    private void applyAutoSize() {
        ImageSize size = viewportSize.getValue();
        if (autoFit || !size.isEmpty()) {
            size = clampToMaxPixels(size);
            sizeCallback.perform(size, "user");
            autoFit = false;
        }
    }

    private ValueListener<ImageSize> viewportListener = new ValueListener<ImageSize>() {
        @Override
        public void valueChanged(ObservableValue<ImageSize> value, ImageSize oldValue) {
            applyAutoSize();
        }
    };

    private ValueListener<Long> maxPixelsListener = new ValueListener<Long>() {
        @Override
        public void valueChanged(ObservableValue<Long> value, Long oldValue) {
            applyAutoSize();
        }
    };

    private ValueListener<DisplayedSlideDescription> slideListener = new ValueListener<DisplayedSlideDescription>() {
        @Override
        public void valueChanged(ObservableValue<DisplayedSlideDescription> value, DisplayedSlideDescription oldValue) {
            applyAutoSize();
        }
    };

}
