/*
 * Assembles a thumbnail cache together with its eviction rule and the updater that keeps it filled
 * for a given list of media identifiers. The cache base and the updater are tracked by one
 * ButtonFactory. That factory is handed to the cache as its resources, so destroying the returned
 * cache also destroys the factory.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.cache.base.CacheBase;
import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.resources.space.ResourceSpaceManager;
import com.quatetix.mscope.common.resources.space.memory.MemoryResources;

public class ThumbnailCacheFactory
{
    private final ResourceSpaceManager space;
    private final ObservableValue<MediaSetHolder> mediaSet;

    public ThumbnailCacheFactory(ObservableValue<MediaSetHolder> mediaSet)
    {
        // Defaults to the shared memory resource space.
        this(MemoryResources.getInstance(), mediaSet);
    }

    public ThumbnailCacheFactory(ResourceSpaceManager space, ObservableValue<MediaSetHolder> mediaSet)
    {
        this.space = space;
        this.mediaSet = mediaSet;
    }

    public ThumbnailCacheStore createCache(int size, MediaKeySource<MediaIdentifier> items,
                                           FailureHandler failureHandler,
                                           ActionExecutor primaryPolicy, ActionExecutor secondaryPolicy)
    {
        ButtonFactory factory = new ButtonFactory();
        CacheBase<MediaIdentifier, CachedImage> cacheBase
                = factory.track(new CacheBase<MediaIdentifier, CachedImage>());
        // Eviction reads the same item list the updater loads from, so entries for listed items
        // are kept.
        ThumbnailCacheEvictionSetup eviction = new ThumbnailCacheEvictionSetup(items);
        ThumbnailCacheImpl cache = new ThumbnailCacheImpl(cacheBase, space, eviction, factory);
        factory.track(new ThumbnailCacheUpdater(size, items, mediaSet, cache,
                failureHandler,
                primaryPolicy, secondaryPolicy));
        return cache;
    }
}
