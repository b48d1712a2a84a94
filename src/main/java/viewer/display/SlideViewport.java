package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.imaging.slides.SlideSummary;

/**
 * Provides the viewport for a Slide Level.
 *
 */
public interface SlideViewport extends ImageLayer {

    /**
     * Pixel size of this viewport over its slide level.
     */
    ImageSize getSize();

    boolean isScaled();

    SlideLevel getLevel();
}
