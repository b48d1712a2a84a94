/*
 * Single viewport over a one-image slide. It holds one TileImpl, built from the provider's zoom
 * level and the physical slide's segment. Scale, zoom and resolution come from the shared
 * DefaultLayerProvider, and size comes from the host level. Zoom and resolution selection return
 * this same instance.
 */
package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageSize;

import java.util.Arrays;
import java.util.Comparator;

class SlideLayerImpl implements SlideViewport, Destroyable {

    private DefaultLayerProvider levels;
    private final SlideLevel host;
    private TileImpl tile;

    public SlideLayerImpl(DefaultLayerProvider levels, PhysicalSlideImpl physicalSlide, SlideLevel host) {
        this.levels = levels;
        this.host = host;
        // Passes this to the tile before construction finishes, so TileImpl's constructor must
        // only store it.
        this.tile = new TileImpl(levels.getZoomLevel(),
                physicalSlide.getPhysicalLayer().getPhysicalSegment(), this);
    }

    @Override
    public double getScale() {
        return levels.getZoomLevel().getScale();
    }

    @Override
    public ZoomLevel getZoom() {
        return levels.getZoomLevel();
    }

    @Override
    public Resolution getResolution() {
        return levels.getZLevel();
    }

    public SlideViewport withZoom(ZoomLevel zoom) {
        return this;
    }

    public SlideViewport withResolution(Resolution resolution) {
        return this;
    }

    @Override
    public Iterable<PhysicalImage3> getImages() {
        return Arrays.asList(tile);
    }

    @Override
    public Iterable<PhysicalImage3> getSortedImages(Comparator<PhysicalImage3> comparator) {
        // The comparator is ignored; a single image needs no ordering.
        return getImages();
    }

    @Override
    public ImageSize getSize() {
        return host.getSlideSize();
    }

    @Override
    public int getImageCount() {
        return 1;
    }

    @Override
    public boolean isScaled() {
        return false;
    }

    @Override
    public SlideLevel getLevel() {
        return host;
    }

    @Override
    public void destroy() {
        // Only the tile is dropped, so getScale and getSize still work, but getImages then returns
        // a list holding one null.
        this.tile = null;
    }

    @Override
    public SlideViewport selectResolution(Resolution resolution) {
        return withResolution(resolution);
    }

    @Override
    public SlideViewport selectZoom(ZoomLevel zoom) {
        return withZoom(zoom);
    }

}
