package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.imaging.slides.SlideSummary;

/**
 * A layer of a slide image as it is viewed: the layout it belongs to, its zoom level and block, its size in
 * pixels and the images (tiles of the physical slide) that make it up.
 */
public interface ImageLayer extends ImageCollection, Navigable<SlideViewport>, SlideSummary
{
    /** The size of the layer in pixels. */
    ImageSize getSize();

    /** The layout that the layer belongs to. */
    ImageLayout getLevel();

    /** Whether the layer is scaled from a level of the slide rather than being one. */
    boolean isScaled();
}
