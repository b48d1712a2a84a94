/*
 * Describes the single image shown by a SlideLayerImpl, mostly by forwarding to the physical
 * slide, the zoom level and the owning layer. Dimensions and offset are a fresh MediaOrigin on
 * each call, and scale and scale factor are fixed at 1.0. The image therefore sits at the layer's
 * origin at its own size.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.MediaType2;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.MaximumTileDisplacement;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

/**
 *
 * A single image covering a slide at one zoom level.
 *
 */
class TileImpl implements PhysicalImage3 {

    private final ZoomLevel zoom;
    private final PhysicalSlide slideInfo;
    private final SlideViewport layer;

    public TileImpl(ZoomLevel zoom, PhysicalSlide slideInfo, SlideViewport layer) {
        this.zoom = zoom;
        this.slideInfo = slideInfo;
        this.layer = layer;
    }

    @Override
    public ImageType getImageType() {
        return slideInfo.getImage().getImageType();
    }

    @Override
    public double getDownsample() {
        return zoom.getScale();
    }

    @Override
    public MediaOrigin getDimensions() {
        return new MediaOrigin();
    }

    @Override
    public ImageSize getTileSize() {
        // Size comes from the layer, which in SlideLayerImpl returns the host slide's size, so the
        // tile covers the whole image.
        return layer.getSize();
    }

    @Override
    public MediaScale getPixelSize() {
        // Built from a fresh origin and the layer's size, so each call returns a new object.
        return new MediaScale(getDimensions(), getTileSize());
    }

    @Override
    public ImageSize getOverlap() {
        return slideInfo.getTileSize();
    }

    @Override
    public ImageSize getDisplaySize() {
        return slideInfo.getTileOverlap();
    }

    @Override
    public MediaOrigin getOffset() {
        return new MediaOrigin();
    }

    @Override
    public MaximumTileDisplacement getMaxTileDisplacement() {
        return slideInfo.getMaximumTileDisplacement();
    }

    @Override
    public MediaType2 getRegion() {
        return slideInfo.getTileCount();
    }

    @Override
    public double getScale() {
        return 1.0d;
    }

    @Override
    public SlideViewport getMagnificationLevel() {
        return layer;
    }

    @Override
    public PhysicalSlide getTile() {
        return slideInfo;
    }

    @Override
    public TileLayerKey getTileSource() {
        // Always the default key, as there is only one layer.
        return TileLayerKey.defaultKey();
    }

    public double getScaleFactor() {
        return 1.0d;
    }

}
