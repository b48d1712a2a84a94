/*
 * Turns a tile position into a queued render. It builds a renderer for the position's layout, tile
 * set and outer area over the tile source, then enqueues a callback that paints into the target
 * image and reports progress as a TileResult.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;

import java.awt.image.BufferedImage;

public class TileLoader
{
    private final TileSource tileSource;
    private final TileRequestHandler renderer;


    public TileLoader(TileSource tileSource, TileRequestHandler renderer) {
        this.tileSource = tileSource;
        this.renderer = renderer;
    }


    public void render(final TilePosition position, final boolean force)
        throws MScopeException
    {
        final Renderer tileRenderer = RendererFactory.createRenderer(
            position.getLayout(), position.getTileSet(), position.getOuterArea(), tileSource);

        renderer.enqueue(new DisplayTileRenderCallback() {
            public TileResult render(BufferedImage targetImage, TilePosition renderPosition, TileResult result) {

                // The background is filled when the image does not match the previous result.
                boolean matchesRequest = matchesRequest(renderPosition, result);

                // matchesRequest is true only when the previous result painted the same outer area
                // with the same image selection.
                if (!matchesRequest) {
                    ImageScaler.fillBackground(targetImage, position.getLayout(), position.getImageSelection());
                }

                tileRenderer.render(targetImage);

                boolean complete = tileRenderer.getProgress() >= 100;
                // TileResult takes loaded as its second argument, which backs isCompletelyDecoded,
                // so a forced render reports itself decoded even when progress is below 100.
                boolean loaded = force || complete;
                return new TileResult(position, loaded, complete);
            }
        }, position);
    }


    private static boolean matchesRequest(TilePosition position, TileResult result) {
        return position.getOuterArea().equals(result.getPaintedRect()) &&
            position.getImageSelection().equals(result.getImageSelectionValue());
    }
}
