/*
 * Image source that renders through a double-buffered tile cache and acts as that cache's tile
 * factory and releaser. Render calls go to the cache, the tile buffer comes from the cache's
 * displayed side, release resets the cache, and published results pass through unchanged. One
 * private ReentrantLock is shared by the base class, through getLock, and by the cache. After
 * destroy the cache reference is null, so every method that uses it does nothing or returns null.
 */
package viewer.display;

import java.awt.image.BufferedImage;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageSize;

public class TileImageSource extends AbstractRenderer<PaintedImagePosition, PaintedImagePosition> implements
    ImageSource2,
    DoubleBufferedTileCache.TileFactory<TileImageSource.ImageTile>,
    DoubleBufferedTileCache.TileReleaser<PaintedImagePosition>
{

  private DoubleBufferedTileCache<RequestedImagePosition, PaintedImagePosition, ImageTile> tileCache;
  /**
   * The single lock that both this renderer and its cache use.
   */
  private final Lock lock = new ReentrantLock();

  public TileImageSource() {
    super(PaintedImagePosition.EMPTY);
    // The lock field is already set here, because field initializers run after super() returns and
    // before this statement.
    tileCache =
        new DoubleBufferedTileCache<RequestedImagePosition, PaintedImagePosition, TileImageSource.ImageTile>(this,
                                                                                                getLock(),
                                                                                                this,
                                                                                                PaintedImagePosition.EMPTY);
  }

  @Override
  public void destroy() {
    try {
      // Reads the field once, so the null check and the destroy act on the same cache.
      Destroyable cache = tileCache;
      if (cache != null) {
        cache.destroy();
      }
      tileCache = null;
    } finally {
      super.destroy();
    }
  }

  @Override
  protected Lock getLock() {
    return lock;
  }

  public ImageTile wrap(BufferedImage buffer) {
    return new ImageTile(buffer);
  }

  /**
   * Returns null for a non-positive dimension. For example, allocate(0, 100) yields no tile.
   */
  public ImageTile allocate(int width, int height) {
    if (width > 0 && height > 0) {
      return new ImageTile(width, height);
    }
    return null;
  }

  @Override
  public void renderInto(ImageOperation.Operation<RequestedImagePosition, PaintedImagePosition> op,
                         RequestedImagePosition position,
                         ImageSize size)
  {
    DoubleBufferedTileCache<RequestedImagePosition, PaintedImagePosition, ImageTile> cache =
        tileCache;
    // Does nothing once destroy has cleared the cache.
    if (cache != null)
      cache.render(op, position, size);
  }

  @Override
  protected TileBuffer<PaintedImagePosition> getTileBuffer() {
    DoubleBufferedTileCache<RequestedImagePosition, PaintedImagePosition, ImageTile> cache =
        tileCache;
    // Returns the cache's displayed buffer, or null after destroy.
    if (cache != null)
      return cache.getDisplayed();
    return null;
  }

  @Override
  public void release() {
    DoubleBufferedTileCache<RequestedImagePosition, PaintedImagePosition, ImageTile> cache =
        tileCache;
    if (cache != null) {
      // Empties the cache but keeps the reference, so rendering can resume afterwards.
      cache.reset();
    }
  }

  @Override
  public void publishResult(PaintedImagePosition buffer) {
    // Hands the finished result to the base class, which publishes it as this source's value.
    super.publish(buffer);

  }

  @Override
  protected PaintedImagePosition asTile(PaintedImagePosition buffer) {
    // Tiles and results are the same type, so the buffer is returned as is.
    return buffer;
  }

  @Override
  public boolean isComplete() {
    // Complete only once the current value reports itself fully decoded.
    return getValue().isCompletelyDecoded();
  }

  /**
   * Tile type the cache allocates or wraps through this source's factory methods. It adds only the
   * two constructors.
   */
  public static class ImageTile extends TileBuffer<PaintedImagePosition> {

    public ImageTile(int width, int height) {
      super(width, height);
    }

    public ImageTile(BufferedImage image) {
      super(image);
    }
  }

}
