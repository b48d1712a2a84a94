/*
 * Exposes a zoom level as a single physical layer with exactly one segment, a PhysicalSegmentImpl
 * that the constructor builds around the same zoom level. Scale and pixel size are read from the
 * zoom level on each call, while the index, name, image type, offset, rotation and background are
 * fixed. The slide info passed in is returned by getSlideInfo, and the segment uses it to look up
 * its tile size. destroy drops the segment reference.
 */
package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.MediaOffset;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.PhysicalLayer;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlideInfo;
import com.quatetix.mscope.imaging.slides.physical.PhysicalOrder;

import java.util.Arrays;

/**
 * This is a {@link PhysicalLayer} backed by a {@link ZoomLevel}.  It holds a single
 * {@link PhysicalSegmentImpl}, accessible via the {@link #getPhysicalSegment()} method.
 *
 */
class PhysicalLayerImpl2 implements Destroyable, PhysicalLayer {


    private final PhysicalSlideInfo physicalLayerInfo;

    private final ZoomLevel layer;

    private PhysicalSlide physicalSegment;

    PhysicalLayerImpl2(ZoomLevel layer, PhysicalSlideInfo physicalLayerInfo) {
        this.layer = layer;
        this.physicalLayerInfo = physicalLayerInfo;
        // Passes this layer, not the slide info, so the segment reaches the tile size through this
        // layer's getSlideInfo.
        this.physicalSegment = new PhysicalSegmentImpl(layer, this);
    }

    public int compareLayer(PhysicalLayer physicalLayer) {
        return PhysicalOrder.compare(this, physicalLayer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIndex() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImageType getImageType() {
        return ImageType.HR_BRIGHT_FIELD;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getPixelSize() {
        return layer.getPixelSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getScale() {
        return layer.getScale();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getMagnification() {
        // Reports magnification only for a default zoom level; any other level yields 0.
        return layer.isDefault() ? layer.getMagnification() : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MediaOffset getOffset() {
        return new MediaOffset(0, 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getBackgroundRgb() {
        return 0xffffff;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getRotation() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterable<PhysicalSlide> getSegments() {
        // Returns a one-element list; after destroy, that element is null instead of the segment.
        return Arrays.asList(physicalSegment);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSegmentCount() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PhysicalSlideInfo getSlideInfo() {
        return physicalLayerInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        // Releases only the segment reference; the zoom level and the slide info stay referenced.
        this.physicalSegment = null;
    }

    public PhysicalSlide getPhysicalSegment() {
        return physicalSegment;
    }

    @Override
    public int compareTo(Object o) {
        // Casts without a check, so an argument that is not a PhysicalLayer throws
        // ClassCastException.
        return compareLayer((PhysicalLayer) o);
    }
}
