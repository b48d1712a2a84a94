package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.imaging.tile.sets.TileSet;
import com.quatetix.mscope.imaging.tile.sets.TileSet2;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.List;

/** Renders a collection of {@link TileSet}s to an
 * external {@link BufferedImage}. */
class PainterGroup implements Renderer
{
    /** The segments to be painted within the {@link #render(BufferedImage)} call. */
    private final List<DefaultSegmentPainter> segments = new LinkedList<DefaultSegmentPainter>();

    /** Creates a new {@link Renderer} that draws the given {@link TileSet}s to an
     * external {@link BufferedImage}.
     *
     * @param region
     *            the region of the {@code tileSets} to paint to the basis coordinate
     *            system; may not be {@code null}
     * @param tileSets
     *            the {@code TileSet}s to paint onto the external image; may not be
     *            {@code null}
     * @param tileSource
     *            the {@link TileSource} used to load the tiles of the given
     *            {@link TileSet}s; may not be {@code null} */
    public PainterGroup(final MediaScale region, final TileSet2 tileSets, final TileSource tileSource) throws MScopeException
    {
        // One painter per tile set, in iteration order; later sets are painted over earlier ones.
        for (final TileSet tile : tileSets.getTileSets())
            segments.add(new DefaultSegmentPainter(tile, region, tileSource));
    }

    @Override
    public void render(final BufferedImage image)
    {
        // With no segments the image stays untouched and no Graphics is created.
        if (segments.isEmpty()) return;
        final Graphics2D g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        for (final DefaultSegmentPainter seg : segments)
            if (seg.hasAvailableTile())
                seg.paint(g2);
        g2.dispose();
    }

    @Override
    public int getProgress()
    {
        if (segments.isEmpty()) return 100;
        int x = 0, total = 0;
        for (final ImageMetrics p : segments)
        {
            // Only segments with an available tile add processed counts, but every segment adds to
            // the total.
            if (p.hasAvailableTile()) x += p.getProcessedCount();
            total += p.getTileCount();
        }
        if (x <= 0) return 0; // Nothing done yet
        // For example, 30 of 120 tiles gives 25; the value is capped at 100 once all tiles are
        // done.
        return x >= total ? 100 : x * 100 / total;
    }
}
