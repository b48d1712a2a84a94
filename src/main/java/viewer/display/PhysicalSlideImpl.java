/*
 * Presents a zoom level as a physical slide with one digital layer, one z-level and a white
 * background. The constructor builds the chain slide, then layer, then segment, and every link
 * holds the same zoom level. The tile size stored here is what the segment later reads back as
 * both its tile size and its image size. destroy tears the chain down from the top.
 */
package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.imaging.slides.ZLevelType;
import com.quatetix.mscope.imaging.slides.physical.PhysicalLayer;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlideInfo;

import java.awt.Color;
import java.util.Arrays;

/**
 * This is the custom {@link PhysicalSlideInfo} implementation which aggregates the
 * {@link ZoomLevel} being returned.
 *
 */
class PhysicalSlideImpl implements Destroyable, PhysicalSlideInfo {

    private final ZoomLevel zLevel;

    private final ImageSize tileSize;

    private PhysicalLayerImpl2 physicalLayer;

    PhysicalSlideImpl(ZoomLevel zLevel, ImageSize tileSize) {
        this.zLevel = zLevel;
        this.tileSize = tileSize;
        // Passes this object so the layer can answer getSlideInfo with it, which is where the
        // segment gets its tile size.
        this.physicalLayer = new PhysicalLayerImpl2(zLevel, this);

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public MagnificationType getMagnificationType() {
        return MagnificationType.DIGITAL;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ZLevelType getZLevelType() {
        return ZLevelType.DEFAULT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getPixelSize() {
        return zLevel.getPixelSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getMagnification() {
        // Returns 0 unless the zoom level is a default level.
        return zLevel.isDefault() ? zLevel.getMagnification() : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImageSize getTileSize() {
        return tileSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterable<PhysicalLayer> getLayers() {
        return Arrays.asList((PhysicalLayer) physicalLayer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLayerCount() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getStartIndex() {
        return 0;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getZLevelCount() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getBackgroundColor() {
        return Color.WHITE;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        // Destroys the layer before dropping it; afterwards getLayers returns a list holding null,
        // and a second destroy call throws NullPointerException.
        this.physicalLayer.destroy();
        this.physicalLayer = null;
    }

    public PhysicalLayerImpl2 getPhysicalLayer() {
        return physicalLayer;
    }
}
