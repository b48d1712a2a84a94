/*
 * Decides whether native export may be offered by combining the slide's render mode with the
 * painted image position's media mode, recomputed whenever either observed value changes. A state
 * change is fired only when the computed flag flips, and destroy detaches both listeners.
 */
package viewer.display;

import viewer.display.ActionContext;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.common.media.MediaSource;

/**
 * Enables native export action when presentation's rendering mode allows it.
 */
class NativeExportEnabler extends ActionStateBase {

    private final ObservableValue<DisplayedSlideDescription> slideSource;
    private final ObservableValue<PaintedImagePosition> positionSource;
    /**
     * Volatile so isEnabled sees writes made by listener callbacks on other threads.
     */
    private volatile boolean enabled;

    NativeExportEnabler(ObservableValue<DisplayedSlideDescription> slideSource, ObservableValue<PaintedImagePosition> positionSource) {
        this.slideSource = slideSource;
        this.positionSource = positionSource;
        // The listener fields are initialized before this constructor body runs, so the listeners
        // registered here are not null.
        slideSource.addListener(slideListener);
        positionSource.addListener(positionListener);
    }

    @Override
    public void destroy() {
        try {
            positionSource.removeListener(positionListener);
            positionListener = null;
            slideSource.removeListener(slideListener);
            slideListener = null;
        } finally {
            super.destroy();
        }
    }

    @Override
    public boolean isEnabled(ActionContext ctx, String name) {
        // enabled unless a restricted view shows the original media source
        return enabled;
    }

    private void update() {
        DisplayedSlideDescription slideDesc = slideSource.getValue();
        boolean restrictedView = !slideDesc.getRenderMode().isNativeExport();
        PaintedImagePosition position = positionSource.getValue();
        boolean restrictedContent = position.getMode() == MediaSource.NONE;
        // Disabled only when both restrictions hold: a render mode without native export together
        // with position mode NONE gives false, while native export in the render mode, or any
        // other position mode, gives true.
        boolean shouldBeEnabled = !(restrictedView && restrictedContent);
        if(enabled != shouldBeEnabled) {
            enabled = shouldBeEnabled;
            fireStateChanged();
        }
    }

    private ValueListener<DisplayedSlideDescription> slideListener = new ValueListener<DisplayedSlideDescription>() {
        @Override
        public void valueChanged(ObservableValue<DisplayedSlideDescription> source, DisplayedSlideDescription value) {
            update();
        }
    };
    private ValueListener<PaintedImagePosition> positionListener = new ValueListener<PaintedImagePosition>() {
        @Override
        public void valueChanged(ObservableValue<PaintedImagePosition> source, PaintedImagePosition value) {
            update();
        }
    };
}
