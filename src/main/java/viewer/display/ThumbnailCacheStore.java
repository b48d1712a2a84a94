/*
 * Thumbnail cache contract that joins read access and listeners with the generic tile cache
 * operations keyed by media identifier.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.cache.TileCache;

public interface ThumbnailCacheStore extends ThumbnailCacheOperations, TileCache<MediaIdentifier, CachedImage>
{
    boolean contains(MediaIdentifier key);
}
