/*
 * Sets up cache eviction for thumbnails so that an entry may be dropped only when its identifier
 * is no longer among the source's current items.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.cache.eviction.EvictionFilter;

class ThumbnailCacheEvictionSetup extends CacheEvictionBase<MediaIdentifier>
{
    ThumbnailCacheEvictionSetup(ComponentProvider<MediaIdentifier> itemSource)
    {
        super(new StaleEntryEvictor(itemSource));
    }

    private static class StaleEntryEvictor implements EvictionFilter<MediaIdentifier>
    {
        private ComponentProvider<MediaIdentifier> source;

        private StaleEntryEvictor(ComponentProvider<MediaIdentifier> source)
        {
            this.source = source;
        }

        @Override
        public boolean isEvictable(MediaIdentifier item)
        {
            // Each check scans the current items linearly and compares them with equals.
            for (MediaIdentifier existing : source.getValue())
            {
                if (item.equals(existing))
                {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void clear()
        {
            // After clear the source reference is gone, so isEvictable must not be called again.
            source = null;
        }
    }
}
