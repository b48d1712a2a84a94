package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;

/**
 * Read-only access to cached thumbnail images, with change notification.
 */
public interface ThumbnailCacheOperations
{
    boolean contains(MediaIdentifier key);

    CachedImage get(MediaIdentifier key);

    /**
     * removeListener must be given the same handler that was added.
     */
    void addListener(CacheEventHandler listener);

    void removeListener(CacheEventHandler listener);

}
