package viewer.display;

import com.quatetix.mscope.common.media.MediaScale;

import java.awt.image.BufferedImage;

/** Helper for the segment painters containing image as well as
 * some additional information about it. */
class TileData
{
    BufferedImage image;
    MediaScale bounds;
    boolean hasImage;
    boolean skipped;

    TileData(final boolean skipped)
    {
        this.skipped = skipped;
        image = null;
        bounds = MediaScale.EMPTY;
        hasImage = false;
    }

    TileData(final BufferedImage tile, final MediaScale tileBounds, final boolean skipped)
    {
        image = tile;
        bounds = tileBounds;
        this.skipped = skipped;
        hasImage = image != null;
    }
}
