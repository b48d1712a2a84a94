/*
 * Describes one stored image of a slide. It covers its type, size and tiling geometry, its
 * physical pixel size and offset, and the magnification layer it sits in. It also gives the
 * physical tile data it reads from and a numeric scale. The factory uses the tile and scale to
 * rebuild layers from existing images.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.MediaType2;
import com.quatetix.mscope.imaging.slides.SlideSummary;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.MaximumTileDisplacement;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

public interface PhysicalImage3 extends SlideSummary {
    ImageType getImageType();

    MediaOrigin getDimensions();

    ImageSize getTileSize();

    MediaScale getPixelSize();

    ImageSize getOverlap();

    ImageSize getDisplaySize();

    MediaOrigin getOffset();

    MaximumTileDisplacement getMaxTileDisplacement();

    MediaType2 getRegion();

    ImageLayer getMagnificationLevel();

    /**
     * VirtualSlideFactory's rescale and addScaledLevels wrap this value in new VirtualSegmentImpl
     * instances to feed a scaled layer from the same physical data.
     */
    PhysicalSlide getTile();

    TileLayerKey getTileSource();

    double getScale();
}
