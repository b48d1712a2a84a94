/*
 * Contract for a slide view model backed by one action handler and several property tables. Each
 * table maps a SlideViewModel to one observable per-slide value.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;

public interface SlideContext extends SlideViewModel {

    /**
     * Handler for the actions
     */
    ActionHandler<SlideViewModel> getActionHandler();
    
    /**
     * Per-slide properties
     */
    SlideProperties<SlideViewModel, ObservableValue<PaintedImagePosition>> getImageSources();
    /**
     * AbstractActionContext reads the plain media set and slide description getters from these
     * suffixed tables.
     */
    SlideProperties<SlideViewModel, ObservableValue<MediaSetItem>> getMediaSets2();
    SlideProperties<SlideViewModel, ObservableValue<DisplayedSlideDescription>> getSlideDescriptions2();
    SlideProperties<SlideViewModel, ObservableValue<DisplayState>> getSlideAttributes();
    SlideProperties<SlideViewModel, ObservableValue<SlideSetSnapshot>> getSlideStates();
    
}
