/*
 * Forwards the action handler, each per-slide property table and error logging to a wrapped
 * SlideContext, so a subclass overrides only the values it wants to replace. The inherited getters
 * still key those shared tables by this wrapper, not by the delegate, so the wrapper reads its own
 * entries.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;

/**
 * This class allows to encapsulate a slide context, to enable overwriting certain values.
 *
 */
public abstract class DelegatingSlideContext extends AbstractActionContext {

    /**
     * Assigned once and never checked for null; every forwarding method reads it on each call.
     */
    private final SlideContext delegate;

    protected DelegatingSlideContext(SlideContext delegate) {
        this.delegate = delegate;
    }
    
    @Override
    public ActionHandler<SlideViewModel> getActionHandler() {
        return delegate.getActionHandler();
    }

    @Override
    public SlideProperties<SlideViewModel, ObservableValue<PaintedImagePosition>> getImageSources() {
        return delegate.getImageSources();
    }

    @Override
    public SlideProperties<SlideViewModel, ObservableValue<MediaSetItem>> getMediaSets2() {
        return delegate.getMediaSets2();
    }
    
    @Override
    public SlideProperties<SlideViewModel, ObservableValue<DisplayedSlideDescription>> getSlideDescriptions2() {
        return delegate.getSlideDescriptions2();
    }

    @Override
    public SlideProperties<SlideViewModel, ObservableValue<DisplayState>> getSlideAttributes() {
        return delegate.getSlideAttributes();
    }

    @Override
    public SlideProperties<SlideViewModel, ObservableValue<SlideSetSnapshot>> getSlideStates() {
        return delegate.getSlideStates();
    }

    /**
     * Errors are passed through unchanged, with the same title, text and exception.
     */
    @Override
    public void logError(String title, String text, Exception e) {
        delegate.logError(title, text, e);
    }

    
}
