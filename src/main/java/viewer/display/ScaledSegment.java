package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaScale;

/**
 * This is a {@link ZoomLevel} whose area is built from the bounds of its {@link ImageLayout} and a fixed
 * {@link ImageSize}.
 *
 */
class ScaledSegment extends AbstractMagnificationLevel {

    private final ImageSize mediaSize;

    ScaledSegment(double scale, double pixelSize, double magnification, ImageSize mediaSize) {
        super(scale, pixelSize, magnification);
        this.mediaSize = mediaSize;
    }

    @Override
    public MediaScale getOrigin() {
        // The bounds are read from the layout on each call, while the size stays fixed from
        // construction. A layout must already be attached.
        Bounds up = getListener().getBounds();
        return new MediaScale(up, mediaSize);
    }
}
