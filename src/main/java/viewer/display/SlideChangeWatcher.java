/*
 * Supplies the enabled state of the highlight action and fires a state change on every slide
 * description change so action hosts re-query it; destroy detaches it from the slide source.
 */
package viewer.display;

import viewer.display.ActionContext;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.media.comm.client.service.mediahighlight.MediaHighlightApi;

/**
 * Listens to slide change and notifies action host about that.
 */
class SlideChangeWatcher extends ActionStateBase implements ValueListener<DisplayedSlideDescription> {

    private final MediaHighlightApi highlightApi;
    private final ObservableValue<DisplayedSlideDescription> slideSource;
    private final ViewerConfig viewState;

    SlideChangeWatcher(MediaHighlightApi highlightApi, ObservableValue<DisplayedSlideDescription> slideSource,
                              ViewerConfig viewState) {
        this.highlightApi = highlightApi;
        this.slideSource = slideSource;
        this.viewState = viewState;
        slideSource.addListener(this);
    }

    @Override
    public void destroy() {
        try {
            slideSource.removeListener(this);
        } finally {
            super.destroy();
        }
    }

    /** Enabled, as the other action conditions read it, while the extraction can work. */
    @Override
    public boolean isEnabled(ActionContext ctx, String name) {
        // All three must hold: a highlight client exists, the current render mode supports image
        // extraction, and media generation is enabled in the viewer config.
        return (null != highlightApi) && (slideSource.getValue().getRenderMode().isImageExtraction()) && viewState.isMediaGenerationEnabled();
    }

    @Override
    public void valueChanged(ObservableValue<DisplayedSlideDescription> source, DisplayedSlideDescription value) {
        // Fired regardless of the new value, because enablement is recomputed in isEnabled.
        fireStateChanged();
    }
}
