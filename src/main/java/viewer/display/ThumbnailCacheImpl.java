/*
 * Thumbnail cache that adds access typed by media identifier, and handler-style listeners, on top
 * of a generic resource cache. Each handler is wrapped in a forwarder that is registered as a
 * cache listener, and the map from handler to forwarder lets removal find that same forwarder.
 * Destroying the cache clears the map, destroys the resources passed in at construction, and then
 * destroys the base cache.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.cache.CacheEvent;
import com.quatetix.mscope.common.cache.CacheListener;
import com.quatetix.mscope.common.cache.base.CacheBase;
import com.quatetix.mscope.common.cache.eviction.EvictionPolicy;
import com.quatetix.mscope.common.resources.space.ResourceSpace;

import java.util.HashMap;
import java.util.Map;

class ThumbnailCacheImpl extends ResourceCache<MediaIdentifier, CachedImage> implements ThumbnailCacheStore
{
    private final Map<CacheEventHandler, CacheEventForwarder> listeners = new HashMap<CacheEventHandler, CacheEventForwarder>();

    private final Destroyable resources;

    ThumbnailCacheImpl(CacheBase<MediaIdentifier, CachedImage> cacheBase,
                       ResourceSpace resourceSpace,
                       EvictionPolicy<MediaIdentifier> eviction,
                       Destroyable resources)
    {
        super(cacheBase, resourceSpace, eviction);
        this.resources = resources;
    }

    @Override
    public void destroy()
    {
        try
        {
            // The finally block runs the base destroy even if destroying the resources throws.
            listeners.clear();
            resources.destroy();
        }
        finally
        {
            super.destroy();
        }
    }

    @Override
    public boolean contains(MediaIdentifier key)
    {
        // The cast selects the inherited overload that takes a Comparable; without it the call
        // would resolve to this method and recurse.
        return contains((Comparable<MediaIdentifier>) key);
    }

    @Override
    public CachedImage get(MediaIdentifier key)
    {
        // Uses the same cast as contains, for the same overload reason.
        return get((Comparable<MediaIdentifier>) key);
    }

    public long trimToSize(long cacheSize)
    {
        return getSizeInBytes();
    }

    @Override
    public void addListener(CacheEventHandler listener)
    {
        CacheEventForwarder forwarder = new ThumbnailCacheImpl.CacheEventForwarder(listener);
        // Adding the same handler twice registers two forwarders while the map keeps only the
        // latest, so a single removal leaves the first forwarder registered.
        listeners.put(listener, forwarder);
        addCacheListener(forwarder);
    }

    @Override
    public void removeListener(CacheEventHandler listener)
    {
        removeCacheListener(listeners.remove(listener));
    }

    @Override
    public CachedImage put(MediaIdentifier key, CachedImage image)
    {
        return super.put(key, image);
    }

    private static class CacheEventForwarder implements CacheListener<MediaIdentifier>
    {
        private CacheEventHandler listener;

        public CacheEventForwarder(CacheEventHandler listener)
        {
            this.listener = listener;
        }

        @Override
        public void onCacheEvent(CacheEvent<? extends MediaIdentifier> event)
        {
            // Unchecked cast from the wildcard event type to the exact type the handler accepts.
            listener.onCacheEvent((CacheEvent<MediaIdentifier>) event);
        }
    }
}
