/*
 * Cache value that exposes the image it holds, so cached thumbnails can be drawn directly.
 */
package viewer.display;

import com.quatetix.mscope.common.cache.CacheValue;

import java.awt.image.BufferedImage;

public interface CachedImage extends CacheValue
{
    BufferedImage getImage();
}
