package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.imaging.slides.physical.SlideInfo;

/**
 * The layout of a slide image: its zoom levels, its blocks (z-levels), its size and image area, and the
 * viewports that show it at a zoom level and block.
 */
public interface ImageLayout extends ScanSlide<SlideZoomLevel, ZLevel>
{
    /** Whether the zoom levels are optical or digital magnifications. */
    MagnificationType getMagnificationType();

    /** The slide that the layout shows. */
    SlideInfo getSlide();

    /** The size of the image area in pixels of the full resolution. */
    ImageSize getSlideSize();

    /** The image area relative to the slide. */
    Bounds getBounds();

    /** The image area in pixels of the full resolution. */
    MediaScale getResolution();

    /** The viewport at a zoom level and block. */
    SlideViewport viewportFor(ZoomLevel zoom, Resolution position);

    /** The viewport at a magnification and block. */
    SlideViewport viewportForMagnification(double magnification, Resolution position);
}
