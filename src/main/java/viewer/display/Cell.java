package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;

/**
 * A cell of the viewer grid: the view model of the media shown in it, with the viewer it belongs to and its
 * image display.
 */
public interface Cell extends SlideViewModel
{
    /** The cell that shows nothing. */
    Cell EMPTY = WindowedViewContext.EMPTY;

    /** The viewer that the cell belongs to. */
    ViewerContext getViewer();

    /** The size of the media shown in the cell. */
    ObservableValue<ImageSize> getMediaValue();

    /** The size of the cell in pixels. */
    ObservableValue<Long> getSizeValue();

    /** The image display of the cell. */
    ImageDisplayContext getImageContext();
}
