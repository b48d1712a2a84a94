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
    /** Whether the tile source returned the tile (with or without an image); counted as processed. */
    boolean loaded;

    /**
     * Tile without an image; loaded tells a tile that was returned without an image apart from one
     * that was not returned.
     */
    TileData(final boolean loaded)
    {
        this.loaded = loaded;
        image = null;
        bounds = MediaScale.EMPTY;
        hasImage = false;
    }

    TileData(final BufferedImage tile, final MediaScale tileBounds, final boolean loaded)
    {
        image = tile;
        bounds = tileBounds;
        this.loaded = loaded;
        // Derived from the image, so a null image is never drawn even when loaded is true.
        hasImage = image != null;
    }
}
