package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaScale;

/**
 * A zoomable slide level.
 */
public interface SlideZoomLevel extends LeveledZoom<SlideViewport> {

    /**
     * Gets the viewport that contains the whole level.
     * 
     * @return the viewport for this level
     */
    SlideViewport toViewport();

    ImageSize getSize();

    /**
     * Zoom level with its own size and origin, convertible to a whole-level viewport.
     */
    MediaScale getOrigin();
}
