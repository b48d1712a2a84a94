/*
 * Base for renderers whose tiles are TileResult values: it starts from TileResult.EMPTY, gives the
 * base class one lock owned by this instance, treats each result as its own tile, and asks the
 * subclass for a buffer on every getTileBuffer call.
 */
package viewer.display;

import java.awt.image.BufferedImage;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

abstract class BaseTileRenderer
    extends AbstractRenderer<PaintedImagePosition, TileResult>
    implements RendererListener
{
    private final Lock lock = new ReentrantLock();

    protected BaseTileRenderer() {
        super(TileResult.EMPTY);
    }


    @Override
    protected Lock getLock() {
        return lock;
    }


    @Override
    protected PaintedImagePosition asTile(TileResult baseTileResult) {
        return baseTileResult;
    }



    protected abstract TileBuffer newTileBuffer();

    @Override
    protected TileBuffer getTileBuffer() {
        return newTileBuffer();
    }


    /**
     * Fixes the generic buffer type to TileResult.
     */
    protected static class TileBuffer
        extends viewer.display.TileBuffer<TileResult>
    {
        public TileBuffer(BufferedImage image) {
            super(image);
        }

        public TileBuffer(int width, int height) {
            super(width, height);
        }
    }

}
