package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.tile.LoadedTile;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.sets.TileSet;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import org.apache.log4j.Logger;

/** Paints an arbitrary group of tile sets contained within a rectangular
 * region in the current coordinate system. The painted result can be obtained
 * through the {@link #paint(Graphics2D)} method. */
abstract class SegmentPainter implements ImageMetrics
{
    private final static Logger log = Logger.getLogger(SegmentPainter.class);

    protected final TileSet tileSet;
    protected final TileSource tileSource;
    private final AffineTransform transform;
    private int processedCount;
    private Iterable<OverlayPainter> decorators;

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
     *            {@link TileSet}; may not be {@code null} */
    public SegmentPainter(final TileSet tileSet, final MediaScale region, final TileSource tileSource) throws MScopeException
    {
        this.tileSource = tileSource;
        this.tileSet = tileSet;
        // The transform is fixed at construction; a different region needs a new painter.
        transform = buildTransform(region, tileSet);
    }

    protected static AffineTransform buildTransform(final MediaScale surrounding, final TileSet tileSet)
    {
        final AffineTransform transform = new AffineTransform();
        final MediaOrigin offset = tileSet.getSlide().getOffset();
        // Shifts so the region's top-left lands at the origin, with the slide offset added, e.g.
        // region x 500 and offset x 100 give a shift of -400.
        transform.concatenate(AffineTransform.getTranslateInstance(-(double) (surrounding.getX() - offset.getX()), -(double) (surrounding.getY() - offset.getY())));
        // Scale the image graphics context to zoomed factor (use the zoom factor
        // only if different from 1.0)
        final double scale = tileSet.getSlide().getScale();
        if (scale != 1.0)
            transform.concatenate(AffineTransform.getScaleInstance(scale, scale));
        return transform;
    }

    /** Returns {@code true} as soon as any tile of the tile set is available. */
    @Override
    public boolean hasAvailableTile()
    {
        for (final TileIndex tile : tileSet.allTiles())
            if (tileSource.isAvailable(tile)) return true;
        return false;
    }

    public void paint(final Graphics2D g)
    {
        // A copy keeps the transform and hints below from leaking into the caller's Graphics.
        final Graphics2D g2 = (Graphics2D) g.create();

        // Replaces any transform already on the Graphics instead of combining with it.
        g2.setTransform(transform);

        // Ensure the best possible quality for upsizing operations
        if (tileSet.getSlide().getScale() > 1)
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        // Reset on every paint, so progress reflects only the current pass.
        processedCount = 0;
        for (final TileIndex tile : tileSet.allTiles())
            paintTile(g2, tile);
        g2.dispose();
    }

    protected void paintTile(final Graphics2D g, final TileIndex tile)
    {
        try
        {
            // A failure is logged and painting goes on with the next tile; that tile is not
            // counted as processed.
            final TileData tileData = loadTile(tile);
            if (tileData.hasImage)
            {
                final int tx = tile.getX();
                final int ty = tile.getY();
                // Order: overlays below, then the tile image, then overlays above, all in the same
                // bounds.
                paintBefore(g, tileData.bounds, tx, ty);
                drawImage(g, tileData.image, tileData.bounds);
                paintAfter(g, tileData.bounds, tx, ty);
            }
            if (tileData.loaded)
                processedCount++;
        }
        catch (final Exception e)
        {
            log.error("Error painting", e);
        }
    }

    protected abstract TileData loadTile(TileIndex tile) throws Exception;

    /**
     * Draws the specified (tile) image at the specified position. Subclasses
     * may extend to do some post-processing while the image is in AWT format.
     *
     * @param image
     *            The tile image to draw; may not be {@code null}
     * @param bounds
     *            The image's position, size, etc. within the global coordinate
     *            system; may not be {@code null}
     */
    protected void drawImage(final Graphics2D g, final Image image, final MediaScale bounds)
    {
        // A fresh copy for each tile keeps composite and clip from spilling over to other tiles.
        final Graphics2D g2 = (Graphics2D) g.create();

        // TODO: Encapsulate somehow (possible over/underwork?)
        if (tileSet.getSlide().getImageType() == ImageType.HR_FLUORESCENCE)
            g2.setComposite(new MaxComposite(tileSet.getLevel(), tileSet.getScale()));
        else if (tileSet.getResolution() != 1.0)
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)tileSet.getResolution()));
        else if (tileSet.getLevel() != 0 || tileSet.getScale() != 0)
            g2.setComposite(new ScaleComposite(tileSet.getLevel(), tileSet.getScale()));

        // Clipped to the tile bounds so an image larger than its bounds does not spill over
        // neighbours.
        g2.setClip(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        g2.drawImage(image, bounds.getX(), bounds.getY(), null);
        g2.dispose();
        onSegmentPainted(bounds);
    }

    protected void paintBefore(final Graphics2D g, final MediaScale bounds, final int tx, final int ty)
    {
        // Without decorators no overlay is painted.
        if (decorators != null)
            for (final OverlayPainter d : decorators)
                d.paintBelow(g, bounds, tx, ty);
    }

    protected void paintAfter(final Graphics2D g, final MediaScale bounds, final int tx, final int ty)
    {
        if (decorators != null)
            for (final OverlayPainter d : decorators)
                d.paintAbove(g, bounds, tx, ty);
    }

    /** Used to notify sub classes right after a tile was painted. */
    protected void onSegmentPainted(final MediaScale imageBounds)
    {
        // Override if needed
    }

    @Override
    public int getTileCount()
    {
        return tileSet.tileCount();
    }

    @Override
    public String toString()
    {
        return "AbstractSegmentPainter[" + tileSet + "] tile : [" + tileSet + "]";
    }

    @Override
    public int getProcessedCount()
    {
        return processedCount;
    }

    protected MediaScale tileBounds(final LoadedTile tile)
    {
        final int x = tile.getOffsetX(), y = tile.getOffsetY(); // Image-specific offset information, e.g. for fluorescence slides
        final MediaScale bounds = segmentBounds(tile.getTileX(), tile.getTileY());
        // A negative offset means none; otherwise the tile's own offset replaces the computed
        // position but keeps the computed size.
        return x < 0 || y < 0 ? bounds : new MediaScale(new MediaOrigin(x, y), bounds.getSize());
    }

    protected MediaScale segmentBounds(final int tileX, final int tileY)
    {
        return SlideImages.computeTileBounds(tileX, tileY, tileSet.getSlide());
    }
}
