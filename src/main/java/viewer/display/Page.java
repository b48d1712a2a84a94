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

    /**
     * Repaints the display whenever the tool changes (a selection starts or ends ...), until the result is
     * deactivated.
     */
    ActionResult addTool(AnnotationTool3 tool);

    /**
     * Gives the mouse back to all mouse listeners of the display, in their order.
     */
    void resetMouseHandling();

    /**
     * With a priority of 0 or more, the mouse listener added last to the display gets the mouse alone (the other
     * listeners get no events) until the priority is set back to -1 or the mouse handling is reset.
     */
    void setMousePriority(int priority);
}
