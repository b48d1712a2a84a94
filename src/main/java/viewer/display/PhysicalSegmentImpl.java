/*
 * Describes the single segment of a physical layer as one tile covering the whole image: a 1 by 1
 * region, an empty overlap, and an image size equal to the tile size. Scale, pixel size and
 * magnification are read from the zoom level. The tile size and the layer index come from the
 * owning physical layer and its slide info. Orientation, colour and displacement are fixed
 * defaults.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaType2;
import com.quatetix.mscope.imaging.slides.physical.BasicTileDisplacement;
import com.quatetix.mscope.imaging.slides.physical.MaximumTileDisplacement;
import com.quatetix.mscope.imaging.slides.physical.PhysicalLayer;
import com.quatetix.mscope.imaging.slides.physical.PhysicalOrder;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSegment;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.slides.physical.LayerKey;

import java.awt.Color;
import java.util.Arrays;

/**
 * This is the custom {@link PhysicalSlide} implementation
 * which aggregates the {@link ZoomLevel} being returned.
 *
 */
class PhysicalSegmentImpl implements PhysicalSegment {

    private final PhysicalLayer physicalLayer;

    /**
     * Supplies scale, pixel size and magnification; when PhysicalLayerImpl2 builds this segment,
     * it is the same level that the layer wraps.
     */
    private final ZoomLevel zLevel;

    public PhysicalSegmentImpl(ZoomLevel zLevel, PhysicalLayer physicalLayer) {
        this.physicalLayer = physicalLayer;
        this.zLevel = zLevel;
    }

    public int compareSegment(PhysicalSlide physicalSegment) {
        return PhysicalOrder.compare(this, physicalSegment);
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
    public double getPixelSize() {
        return zLevel.getPixelSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getScale() {
        return zLevel.getScale();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getMagnification() {
        // Follows the same rule as the owning layer: 0 unless the zoom level is a default level.
        return zLevel.isDefault() ? zLevel.getMagnification() : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImageSize getTileSize() {
        return physicalLayer.getSlideInfo().getTileSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImageSize getOverlapSize() {
        return new ImageSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MediaType2 getRegion() {
        return new MediaType2(1, 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MaximumTileDisplacement getMaxTileDisplacement() {
        // Returns a new, separate displacement object on each call.
        return new BasicTileDisplacement();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImageSize getImageSize() {
        // Returns the tile size, so image size and tile size always match, in line with the 1 by 1
        // region.
        return physicalLayer.getSlideInfo().getTileSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PhysicalLayer getPhysicalLayer() {
        return physicalLayer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LayerKey getDescriptor() {
        // Combines the layer's index with this segment's index of 0; with PhysicalLayerImpl2 as
        // the layer, both indices are 0.
        return new LayerKey(physicalLayer.getIndex(), getIndex());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getColor() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterable<Integer> getIndices() {
        return Arrays.asList(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFlipped() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRotated() {
        return false;
    }

    @Override
    public int compareTo(Object o) {
        // Casts without a check, so an argument that is not a PhysicalSlide throws
        // ClassCastException.
        return compareSegment((PhysicalSlide) o);
    }
}
