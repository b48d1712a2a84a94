package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;

/**
 * This is a {@link ZoomLevel} derived from an upstream {@link ZoomLevel} by applying a scale factor.  The
 * scale, pixel size and magnification of the upstream level are scaled, and the given {@link ImageSize} is
 * scaled the same way and stored here.
 *
 */
public class ResizedSegment extends AbstractMagnificationLevel {

    private final ImageSize scaledSize;

    private final ZoomLevel lowerZLevel;
    private final ZoomLevel upperZLevel;

    ResizedSegment(double scaleToApply, ZoomLevel upstreamLevel, ImageSize size, ZoomLevel lowerZLevel,
                   ZoomLevel upperZLevel) {
        // Scale and pixel size are multiplied by the factor and magnification is divided by it.
        // Upstream 1, 0.25 and 40 with a factor of 0.5 give 0.5, 0.125 and 20. A non-default
        // upstream level gives magnification 0.
        super(upstreamLevel.getScale() * scaleToApply, upstreamLevel.getPixelSize() *
                scaleToApply, upstreamLevel.isDefault() ? upstreamLevel.getMagnification() / scaleToApply : 0.0);
        // Scaled once, here. The stored size does not follow later changes.
        this.scaledSize = size.scale(scaleToApply);
        this.lowerZLevel = lowerZLevel;
        this.upperZLevel = upperZLevel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ZoomLevel getNext() {
        return lowerZLevel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ZoomLevel getPrevious() {
        return upperZLevel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLast() {
        // Without an upper level this is the last level.
        return upperZLevel == null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFixed() {
        // Without a lower level this is the fixed level.
        return lowerZLevel == null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MediaScale getOrigin() {
        //the position is the image area's position scaled by our scale
        MediaScale upstream = getListener().getResolution();
        //truncated to whole pixels
        int length = (int) (upstream.getOrigin().getX() * getScale());
        // The cast truncates toward zero, so an origin of (101, -3) at scale 0.5 becomes (50, -1).
        int width = (int) (upstream.getOrigin().getY() * getScale());
        MediaOrigin up = new MediaOrigin(length, width);
        return new MediaScale(up, scaledSize);
    }
}
