/*
 * Presents one flat image of a given size as a slide with exactly one zoom level, one resolution
 * block and one viewport. The constructor builds a DefaultLayerProvider, then a PhysicalSlideImpl
 * from the provider's zoom level, then a SlideLayerImpl, and finally gives that layer back to the
 * provider. Every viewport lookup returns the same top layer, whatever zoom, resolution or
 * magnification is asked for.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.imaging.slides.ZLevelType;
import com.quatetix.mscope.imaging.slides.physical.SlideInfo;

import java.util.Arrays;

public class SlideImage implements ExtendedSlideLevel {

    private final ImageSize mediaSource;

    private PhysicalSlideImpl tiles;
    private SlideViewport topLayer;
    private DefaultLayerProvider levels;

    public SlideImage(ImageSize mediaSource) {
        this(mediaSource, 1.0d);
    }

    public SlideImage(ImageSize mediaSource, double contentMagnification) {
        this.mediaSource = mediaSource;

        levels = new DefaultLayerProvider(mediaSource, contentMagnification);
        // Needs the provider's zoom level, so levels must be built first.
        tiles = new PhysicalSlideImpl(levels.getZoomLevel(), mediaSource);
        topLayer = new SlideLayerImpl(levels, tiles, this);
        // The provider gets the layer only after it exists, because the layer's constructor
        // already reads the provider's zoom level.
        levels.setTopLayer(topLayer);
    }

    @Override
    public Iterable<ZLevel> getBlocks() {
        // A one-element fixed-size list, matching getCount returning 1.
        return Arrays.asList(levels.getZLevel());
    }

    @Override
    public boolean isBounded() {
        return false;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Iterable<SlideZoomLevel> getLevels() {
        return Arrays.asList(levels.getZoomLevel());
    }

    public SlideZoomLevel getFirstZoomLevel() {
        return levels.getZoomLevel();
    }

    /**
     * With a single level, first and last are the same object.
     */
    public SlideZoomLevel getLastZoomLevel() {
        return levels.getZoomLevel();
    }

    @Override
    public int getLevelCount() {
        return 1;
    }

    @Override
    public MagnificationType getMagnificationType() {
        return MagnificationType.DIGITAL;
    }

    @Override
    public ZLevelType getZLevelType() {
        return ZLevelType.DEFAULT;
    }

    @Override
    public SlideInfo getSlide() {
        return tiles;
    }

    @Override
    public MediaScale getResolution() {
        return new MediaScale(new MediaOrigin(), mediaSource);
    }

    @Override
    public ImageSize getSlideSize() {
        return mediaSource;
    }

    @Override
    public Bounds getBounds() {
        return Bounds.DEFAULT;
    }

    @Override
    public SlideViewport viewportFor(ZoomLevel zoomLevel, Resolution resolution) {
        return topLayer;
    }

    @Override
    public SlideViewport viewportForMagnification(double magnification, Resolution resolution) {
        return topLayer;
    }

    public SlideViewport getTopLayer() {
        return topLayer;
    }

    @Override
    public void destroy() {
        tiles.destroy();
        tiles = null;
        topLayer = null;
        levels = null;
    }

    @Override
    public SlideZoomLevel getLastLevel() {
        return getLastZoomLevel();
    }

    @Override
    public SlideZoomLevel getFirstLevel() {
        return getFirstZoomLevel();
    }

}
