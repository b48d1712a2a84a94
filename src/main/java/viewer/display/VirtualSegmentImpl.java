/*
 * Adapts one physical slide to a virtual image layer by rescaling its geometry. onImage binds the
 * layer and sets the scaling factor to the layer's scale divided by the physical scale; until then
 * the factor is -1 and the scaled getters throw IllegalStateException. Tile size, overlap,
 * displacement, tile offset, segment size and area are each computed on first use and then cached.
 * The area is placed at the layer's physical origin and, unless the level's bounds are zero,
 * clipped to it.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.GridOffset;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.MediaType2;
import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.imaging.slides.physical.BasicTileDisplacement;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.LayerKey;
import com.quatetix.mscope.imaging.slides.physical.MaximumTileDisplacement;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

/**
 * This implements the {@link ImageCallbacks.ImageSourceTarget} to allow a virtual layer to reference
 * the {@link PhysicalSlide} as well as the parent {@link ImageSource}.
 *
 */
class VirtualSegmentImpl implements ImageCallbacks.ImageSourceTarget {

    private final PhysicalSlide physicalLayer;
    private ImageSource layer;
    /**
     * Null until onImage builds it from the slide's image and layer indices plus the z-level
     * index.
     */
    private TileLayerKey tileSourceId = null;
    /**
     * -1 marks the factor as unset; the scaled getters treat any value not above 0 the same way.
     */
    private double scalingFactor = -1;


    VirtualSegmentImpl(PhysicalSlide physicalLayer) {
        this.physicalLayer = physicalLayer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        //no-op
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImageType getImageType() {
        return physicalLayer.getImage().getImageType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TileLayerKey getTileSource() {
        return tileSourceId;
    }

    /**
     * {@inheritDoc}
     *
     * <p>This is the {@link MediaScale#getPosition()} of the {@link #getPixelSize()}.
     */
    @Override
    public MediaOrigin getDimensions() {
        return getPixelSize().getOrigin();
    }


    /**
     * {@inheritDoc}
     *
     * <p>This is a convenience method which returns {@link #getPixelSize()}.{@link MediaScale#getDimension()}
     */
    @Override
    public ImageSize getTileSize() {
        return getPixelSize().getSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MediaScale getPixelSize() {
        if (segmentArea == null) {
            //get the initial offset
            MediaOrigin initialOffset = layer.getPhysicalSize().getOrigin();
            // Translates the base area by the layer origin; getOffset moves the same tile offset
            // the other way.
            segmentArea = computeBaseArea().translate(initialOffset);
        }
        return segmentArea;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImageSize getOverlap() {
        if (scalingFactor <= 0) {
            throw new IllegalStateException("Scaling factor has not been set yet");
        }
        if (scaledSize == null) {
            ImageSize size = physicalLayer.getTileSize();
            // A factor of exactly 1 reuses the physical size object; otherwise each side is
            // floored, so 512 by 512 at 0.3 becomes 153 by 153.
            scaledSize = (scalingFactor == 1) ? size : new ImageSize(
                    (int) Math.floor(size.getWidth() * scalingFactor), (int) Math.floor(size.getHeight() * scalingFactor));
        }
        return scaledSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImageSize getDisplaySize() {
        if (scalingFactor <= 0) {
            throw new IllegalStateException("Scaling factor has not been set yet");
        }
        if (scaledOverlap == null) {
            ImageSize size = physicalLayer.getTileOverlap();
            // Floored like the tile size, so a 2 pixel overlap at factor 0.25 becomes 0.
            scaledOverlap = new ImageSize((int) Math.floor(
                    size.getWidth() * scalingFactor), (int) Math.floor(size.getHeight() * scalingFactor));
        }
        return scaledOverlap;
    }


    /**
     * Caches for getPixelSize, getOverlap and getDisplaySize; each is null until first computed
     * and is never cleared afterwards.
     */
    private MediaScale segmentArea = null;
    private ImageSize scaledSize;
    private ImageSize scaledOverlap;

    /**
     * {@inheritDoc}
     */
    @Override
    public MediaOrigin getOffset() {
        if (tileOrigin == null) {
            //computed lazily on first access
            MediaOrigin initialOffset = layer.getPhysicalSize().getOrigin();
            // Gives the tile offset relative to the layer origin by subtracting that origin.
            tileOrigin = computeTileOffset().translate(initialOffset.negate());
        }
        return tileOrigin;
    }

    /**
     * tileOrigin caches getOffset; scaledSegmentSize and tileOffset cache the private helpers
     * below.
     */
    private MediaOrigin tileOrigin = null;
    private ImageSize scaledSegmentSize;
    private MediaOrigin tileOffset;

    /**
     * {@inheritDoc}
     */
    @Override
    public MaximumTileDisplacement getMaxTileDisplacement() {
        if (maximumTileDisplacement == null) {
            MaximumTileDisplacement physicalMtd = physicalLayer.getMaximumTileDisplacement();
            BasicTileDisplacement maybeMtd = new BasicTileDisplacement();
            // Each of the four directions is scaled separately and rounded, not floored.
            maybeMtd.setDisplacement(MaximumTileDisplacement.Direction.NORTH, scaleValue(physicalMtd.getDisplacement(
                    MaximumTileDisplacement.Direction.NORTH)));
            maybeMtd.setDisplacement(MaximumTileDisplacement.Direction.EAST, scaleValue(physicalMtd.getDisplacement(
                    MaximumTileDisplacement.Direction.EAST)));
            maybeMtd.setDisplacement(MaximumTileDisplacement.Direction.SOUTH, scaleValue(physicalMtd.getDisplacement(
                    MaximumTileDisplacement.Direction.SOUTH)));
            maybeMtd.setDisplacement(MaximumTileDisplacement.Direction.WEST, scaleValue(physicalMtd.getDisplacement(
                    MaximumTileDisplacement.Direction.WEST)));
            maximumTileDisplacement = maybeMtd;
        }

        return maximumTileDisplacement;
    }

    private MaximumTileDisplacement maximumTileDisplacement = null;

    private int scaleValue(int physical) {
        if (scalingFactor <= 0) {
            throw new IllegalStateException("Scaling factor has not been set yet");
        }

        // Rounds half up after scaling: 10 at factor 0.25 gives 2.5, which is stored as 3.
        return (int) Math.round(physical * scalingFactor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MediaType2 getRegion() {
        return physicalLayer.getTileCount();
    }

    /**
     * {@inheritDoc}
     */
    public double getLayerMagnification() {
        return layer.getScale();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getScale() {
        // Returns -1 before onImage has run.
        return scalingFactor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImageLayer getMagnificationLevel() {
        return layer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PhysicalSlide getTile() {
        return physicalLayer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onImage(ImageSource image) {
        if (image.getResolution() == null) {
            // Checked first, so an image without a z-level leaves this object unbound; the tile
            // key below needs the z-level index.
            throw new IllegalStateException("Cannot set layer without z-level");
        }
        layer = image;
        // The ratio of the virtual layer's scale to the slide's own scale: a layer at 0.5 over a
        // slide at 2.0 gives 0.25.
        this.scalingFactor = image.getScale() / physicalLayer.getScale();
        LayerKey descriptor = physicalLayer.getKey();

        tileSourceId = TileLayerKey.of(descriptor.getImageIndex(), descriptor.getLayerIndex(), image.getResolution().getIndex());
    }

    private MediaScale computeBaseArea() {
        // The offset is computed before the size, so a missing layer is reported before the size
        // helper can throw for an unset factor.
        MediaOrigin offset = computeTileOffset();
        ImageSize supplement = computeScaledSegmentSize();
        MediaScale base = new MediaScale(offset, supplement);

        //all-zero bounds: the base area is used unchanged
        if (viewBounds().isZero()) return base;
        // With non-zero level bounds, the tile area is clipped by the layer's physical area
        // through MediaScale.clip.
        return layer.getPhysicalSize().clip(base);
    }

    private Bounds viewBounds() {

        // The bounds of the layer's level decide in computeBaseArea whether clipping happens.
        return layer.getLevel().getBounds();
    }

    private ImageSize computeScaledSegmentSize() {
        if (scaledSegmentSize == null) {
            // Compares the factor exactly, so only a factor of precisely 1 keeps the physical
            // layer size; -1 before onImage takes the scaled path and throws in getOverlap.
            boolean resample = getScale() != 1;
            if (!resample) {
                scaledSegmentSize = physicalLayer.getLayerSize();
                return scaledSegmentSize;
            }
            //keep the ratio between the image size and the tile size for the scaled tile size
            double xScale = (double) physicalLayer.getLayerSize().getWidth() / physicalLayer.getTileSize().getWidth();
            double yScale = (double) physicalLayer.getLayerSize().getHeight() / physicalLayer.getTileSize().getHeight();
            // The floor is applied to the tile first and then the ratio scales it up: a 10000 by
            // 8000 layer with 500 by 500 tiles at factor 0.25 gives ratios 20 and 16, scaled tiles
            // of 125 by 125, and a size of 2500 by 2000.
            scaledSegmentSize = new ImageSize((int) Math.floor(xScale * getOverlap().getWidth()),
                    (int) Math.floor(yScale * getOverlap().getHeight()));
        }
        return scaledSegmentSize;
    }

    private MediaOrigin computeTileOffset() {
        if (layer == null) {
            throw new IllegalStateException("Virtual layer has not been set yet");
        }
        if (tileOffset == null) {
            // Only a default zoom level with a non-zero reference grid offset is scaled; every
            // other case uses the offset 0,0.
            GridOffset tileOffsets = physicalLayer.getImage().getReferenceGridOffset();
            //the offset is the physical layer offset divided by the zoom level's magnification
            if (layer.getZoom().isDefault() && !tileOffsets.isZero()) {
                double scaleFactor = layer.getZoom().getMagnification();
                // Rounded to the nearest pixel: an offset of 300 by 150 at magnification 4 gives
                // 75 by 38.
                int xOffset = (int) Math.round(tileOffsets.getX() / scaleFactor);
                int yOffset = (int) Math.round(tileOffsets.getY() / scaleFactor);
                tileOffset = new MediaOrigin(xOffset, yOffset);
            } else {
                tileOffset = new MediaOrigin(0, 0);
            }
        }
        return tileOffset;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VirtualSegmentImpl that = (VirtualSegmentImpl) o;

        // Equal only for the same physical slide instance and an identical scaling factor under
        // Double.compare.
        return Double.compare(that.scalingFactor, scalingFactor) == 0 &&
                physicalLayer == that.physicalLayer;
    }

    private Integer cachedHashCode = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        //our base identity is the physical layer
        if (cachedHashCode == null) {
            int result = physicalLayer.hashCode();
            // The cached hash keeps the scaling factor seen on the first call; a hash taken before
            // onImage uses -1.
            long temp = scalingFactor != +0.0d ? Double.doubleToLongBits(scalingFactor) : 0L;
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            cachedHashCode = result;
        }
        return cachedHashCode;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VirtualSegmentImpl {");
        // Prints the cached fields as they stand, so values not yet computed show as null.
        sb.append("maximumTileDisplacement: ").append(maximumTileDisplacement);
        sb.append(", physicalLayer: ").append(physicalLayer);
        sb.append(", scalingFactor: ").append(scalingFactor);
        sb.append(", segmentArea: ").append(segmentArea);
        sb.append(", tileOrigin: ").append(tileOrigin);
        sb.append(", tileSourceId: ").append(tileSourceId);
        sb.append('}');
        return sb.toString();
    }
}
