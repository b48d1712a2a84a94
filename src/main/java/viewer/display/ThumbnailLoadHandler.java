/*
 * Receives finished thumbnail loads and stores each image in the cache under its key, wrapped as a
 * cache value.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.cache.TileCache;
import com.quatetix.mscope.common.execution.ResultSink;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

class ThumbnailLoadHandler implements ResultSink<ImageResult<MediaIdentifier>>
{
    private static final Logger logger = Logger.getLogger(ThumbnailLoadHandler.class);

    private final TileCache<MediaIdentifier, CachedImage> cache;
    private final int size;

    ThumbnailLoadHandler(TileCache<MediaIdentifier, CachedImage> cache, int size)
    {
        this.cache = cache;
        this.size = size;
    }

    @Override
    public void onResult(ImageResult<MediaIdentifier> result)
    {
        // A null result is logged at debug level and dropped without touching the cache.
        if (result == null)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Received null input.");
            }
            return;
        }
        BufferedImage image = result.getImage();

        // without an image, a gray placeholder is still inserted
        if (image == null)
        {
            // A size×size light gray square, e.g. 128×128, gives the key a cache entry, so the
            // updater's scan for missing keys will not request it again.
            image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(Color.LIGHT_GRAY);
            graphics.fillRect(0, 0, size, size);
        }

        cache.put(result.getKey(), new BufferedImageValue(image));
    }
}
