/*
 * Callback that receives cache events keyed by media identifiers, as forwarded by the thumbnail
 * cache.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.cache.CacheEvent;

public interface CacheEventHandler
{
    void onCacheEvent(CacheEvent<MediaIdentifier> event);
}
