package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;

/**
 * The position of a displayed image on a layer of a slide: the layer, the anchor (centre) on it, the origin of the
 * view, its rotation and the size of the viewport. Requested and painted image positions both are one.
 */
public interface LayerPosition {

    /** The layer of the slide that is viewed. */
    ImageLayer getLayout();

    /** The centre of the view on the layer, relative to the layer size. */
    RelativeLocation getAnchor();

    /** The centre of the view in pixels of the layer. */
    MediaOrigin getOrigin();

    /** The rotation with which the layer is viewed. */
    MediaSource getMode();

    /** The size of the viewport, in screen pixels. */
    ImageSize getExtent();
}
