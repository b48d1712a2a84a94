package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.MediaSource;

/**
 * What a painter of a slide layer needs to know about the current paint: the layer painted, its rotation, the
 * part of the layer that is visible and the transform between screen and layer.
 */
public interface SlideContext2 {

    /**
     * @return the layer painted
     */
    SlideViewport getImage();

    /**
     * @return the rotation of the layer on screen
     */
    MediaSource getLocation();

    /**
     * @return the size of the visible area (the screen)
     */
    ImageSize getSourceSize();

    /**
     * @return the visible area, in layer pixels
     */
    MediaScale getSize();

    /**
     * @return the size of the rotated layer
     */
    ImageSize getScaledSize();

    /**
     * @return the area around the layer's origin that the rotated screen covers, in layer pixels
     */
    MediaScale getScale();

    /**
     * @return the transform from screen to layer
     */
    ViewTransform getAlignment();
}
