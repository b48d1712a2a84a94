package viewer.display;

import java.awt.image.BufferedImage;

/**
 * Renders the tiles of a display position into the display image.
 */
public abstract class DisplayTileRenderCallback implements ImageOperation.Callback<TilePosition, TileResult>
{
    @Override
    public final TileResult paint(BufferedImage image, TilePosition request, TileResult lastPainted)
    {
        return render(image, request, lastPainted);
    }

    /**
     * @param targetImage the display image
     * @param renderPosition the tiles to render
     * @param result the result of the rendering that is in the image now
     * @return the result of this rendering
     */
    public abstract TileResult render(BufferedImage targetImage, TilePosition renderPosition, TileResult result);
}
