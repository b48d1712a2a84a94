package viewer.display;

import com.quatetix.mscope.common.ActionResult;

/**
 * The slide images of a display as they are rendered: filters and overlays are added to the rendering,
 * which the renderer paints.
 */
public interface ImageSlideSet
{
    /** Adds a filter to the rendering; deactivating the result removes it again. */
    ActionResult addFilter(ImageFilter filter);

    /** Adds an overlay to the rendering; deactivating the result removes it again. */
    ActionResult addOverlay(ImageOverlay overlay);

    /** The renderer that paints the images with their filters and overlays. */
    ImageRenderer2 getRenderer();
}
