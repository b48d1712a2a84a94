package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.basic.DisplayStateHandler;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

/**
 * A page of the viewer: the image display of one cell, which the components work on. Besides being an image
 * display context, it gives the sources of its media set, slide and painted position, and takes display state
 * handlers.
 */
public interface Page extends ImageDisplayContext {

    ActionResult addDisplayStateHandler(DisplayStateHandler handler);

    /**
     * @return the handler that passes a display state on to all handlers added
     */
    DisplayStateHandler getDisplayStateHandler();

    /**
     * @return the position of the image as it is painted
     */
    ObservableValue<PaintedImagePosition> getRenderStyle();

    ObservableValue<MediaSetItem> getMediaSetSource();

    ObservableValue<DisplayedSlideDescription> getSlideDescription();

    ObservableValue<DisplayedSlideDescription> getContent();

    ObservableValue<DisplayedSlideDescription> getDisplayContent();

    ObservableValue<SlideSetSnapshot> getSlideSetSnapshot();
}
