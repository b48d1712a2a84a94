/*
 * Renders tiles through a double-buffered cache, which it also serves: it creates the cache's
 * buffers and receives the results the cache releases and publishes. Requests enter through
 * enqueue, the displayed buffer comes back as the tile buffer, and destroy tears the cache down
 * before the base renderer.
 */
package viewer.display;

import com.quatetix.mscope.common.Destroyable;

import java.awt.image.BufferedImage;

public class ConcreteTileRenderer
    extends BaseTileRenderer
    implements DoubleBufferedTileCache.TileFactory<BaseTileRenderer.TileBuffer>, DoubleBufferedTileCache.TileReleaser<TileResult>
{
    /**
     * Field initializers run after the superclass constructor, so getLock() already returns the
     * base class lock, which the cache then shares.
     */
    private DoubleBufferedTileCache<TilePosition, TileResult, TileBuffer> queue =
        new DoubleBufferedTileCache<TilePosition, TileResult, TileBuffer>(this, getLock(), this, TileResult.EMPTY);


    @Override
    public TileBuffer wrap(BufferedImage target) {
        return new TileBuffer(target);
    }

    @Override
    public TileBuffer allocate(int width, int height) {
        // A width or height of zero or less yields null instead of a buffer.
        if (width > 0 && height > 0) {
            return new TileBuffer(width, height);
        }
        return null;
    }

    public void enqueue(ImageOperation.Callback<TilePosition, TileResult> callback, TilePosition position) {
        // The field is read once, so the null check and the call use the same cache even if
        // destroy clears the field in between.
        DoubleBufferedTileCache<TilePosition, TileResult, TileBuffer> queue = this.queue;
        if (queue != null) {
            queue.render(callback, position, position.getOuterArea().getSize());
        }
    }

    @Override
    protected TileBuffer newTileBuffer() {
        DoubleBufferedTileCache<TilePosition, TileResult, TileBuffer> queue = this.queue;
        if (queue != null) {
            return queue.getDisplayed();
        }
        return null;
    }


    @Override
    public void cancelAll() {
        DoubleBufferedTileCache<TilePosition, TileResult, TileBuffer> queue = this.queue;
        if (queue != null) {
            queue.clear();
        }
    }


    @Override
    public void discardTile(PaintedImagePosition tile) {
        super.discardTile(tile);
    }


    @Override
    public void discardResult(TileResult tile) {
        discardTile(tile);
    }


    /** The cache has made the painted result the displayed one: it becomes the current result. */
    @Override
    public void publishResult(TileResult result) {
        publish(result);
    }


    @Override
    public void destroy() {
        try {
            Destroyable queue = this.queue;
            if (queue != null) {
                queue.destroy();
            }
            // Once cleared, enqueue and cancelAll do nothing and newTileBuffer returns null.
            this.queue = null;
        }
        finally {
            // Runs even when destroying the cache throws.
            super.destroy();
        }
    }
}
