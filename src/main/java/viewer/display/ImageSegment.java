package viewer.display;

import com.quatetix.mscope.common.media.MediaScale;

/**
 * This {@link AbstractMagnificationLevel} takes its area from the {@link ImageLayout}'s image area, scaled by
 * its own scale.
 *
 */
class ImageSegment extends AbstractMagnificationLevel {

    ImageSegment(double scale, double pixelSize, double magnification) {
        super(scale, pixelSize, magnification);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MediaScale getOrigin() {
        // The area is the layout's resolution scaled by this level's scale. It needs an attached
        // layout and throws IllegalStateException until one is set.
        ImageLayout level = getListener();
        double scale = getScale();
        if (level == null) {
            throw new IllegalStateException("Image has not been set yet");
        }
        return level.getResolution().scaled(scale);
    }
}
