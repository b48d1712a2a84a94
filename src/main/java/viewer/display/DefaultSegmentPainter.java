package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.imaging.tile.LoadedTile;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.sets.TileSet;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

/** Paints an arbitrary collection of tile sets within an arbitrary region into
 * the corresponding location within the global coordinate system. */
class DefaultSegmentPainter extends SegmentPainter
{
    private final static Logger log = Logger.getLogger(DefaultSegmentPainter.class);

    /** Creates a new segment painter for a given {@link TileSet}, using the
     * {@link MediaScale region} as a reference to position the painted tiles
     * within the global coordinate system.
     *
     * @param tileSet
     *            the {@code TileSet} specifying the image data to paint; may not
     *            be {@code null}
     * @param region
     *            the {@code MediaScale} where the painted region should
     *            eventually go; typically the screen size or part of it; may not
     *            be {@code null}
     * @param tileSource
     *            the {@link TileSource} used to load the tiles of this
     *            {@link TileSet}; may not be {@code null}
     * @throws MScopeException */
    public DefaultSegmentPainter(final TileSet tileSet, final MediaScale region, final TileSource tileSource) throws MScopeException
    {
        super(tileSet, region, tileSource);
    }

    @Override
    protected TileData loadTile(final TileIndex tileIndex) throws Exception
    {
        // Three outcomes: no tile means not loaded; a tile without an image counts as loaded but
        // draws nothing; otherwise the image gets bounds from tileBounds, which honours per-tile
        // offsets.
        final LoadedTile tile = tileSource.loadTile(tileIndex);
        if (tile == null)
            return new TileData(false);
        else if (tile.getImage() == null)
            return new TileData(true);
        final BufferedImage image = tile.getImage();
        final MediaScale bounds = tileBounds(tile);
        // The loaded flag is what SegmentPainter counts as processed for progress.
        return new TileData(image, bounds, true);
    }

    @Override
    public String toString()
    {
        return "DefaultSegmentPainter[" + tileSet + "] tile : [" + tileSet + "]";
    }
}
