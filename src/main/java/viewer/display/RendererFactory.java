package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.imaging.tile.sets.TileSet2;

/**
 * Provides static factory methods to get suitable {@link Renderer}
 * implementations for the supplied {@link TileSet2}.
 */
public class RendererFactory
{
    /**
     * Creates a new {@link Renderer} that draws the given {@link TileSet2} to the supplied BufferedImage
     * instance.
     * @param viewport the slide viewport whose components are used for the empty slide image
     * @param tileSets the tile sets to paint onto the external image; may not be {@code null}
     * @param region the region of the {@code tileSets} to paint to the basis coordinate system; may not be {@code null}
     * @param tileSource the {@link TileSource} used to load the tiles of the given tile sets; may not be {@code null}
     */
    public static Renderer createRenderer(final ImageLayer viewport, final TileSet2 tileSets, final MediaScale region, final TileSource tileSource) throws MScopeException
    {
        // By default an empty tile set is shown with the compass.
        return createRendererWithOption(viewport, tileSets, region, tileSource, true);
    }

    /**
     * Creates a new {@link Renderer} that draws the given {@link TileSet2} to the supplied BufferedImage
     * instance.
     * @param viewport the slide viewport whose components are used for the empty slide image
     * @param tileSets the tile sets to paint onto the external image; may not be {@code null}
     * @param region the region of the {@code tileSets} to paint to the basis coordinate system; may not be {@code null}
     * @param tileSource the {@link TileSource} used to load the tiles of the given tile sets; may not be {@code null}
     * @param allowCompassRenderer Set to false to never use the compass renderer for empty tile sets
     */
    public static Renderer createRendererWithOption(final ImageLayer viewport, final TileSet2 tileSets, final MediaScale region, final TileSource tileSource, final boolean allowCompassRenderer) throws MScopeException
    {
        // Order matters: the empty check comes first. An empty set with the compass disallowed
        // goes on to the checks below.
        if (tileSets.isEmpty() && allowCompassRenderer)
            return new CompassRenderer(viewport, region); // Paint empty slide image only
        else if (needsFluorescenceMerge(viewport, tileSets))
            return new FluorescenceMerger(region, tileSets, tileSource);
        else
            return new PainterGroup(region, tileSets, tileSource);
    }

    private static boolean needsFluorescenceMerge(final ImageLayer layout, final TileSet2 tiles)
    {
        // TODO: Encapsulate!
        return tiles.getFluorescenceCount() > 0 && tiles.getOtherCount() <= 1 && !hasNonUnitZoom(layout);
    }

    private static boolean hasNonUnitZoom(final ImageLayer layout)
    {
        for (final PhysicalImage3 c : layout.getImages())
            if (c.getScale() != 1.0)
                return true;
        return false;
    }


}
