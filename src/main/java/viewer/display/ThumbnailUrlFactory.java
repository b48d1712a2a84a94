/*
 * Resolves a media identifier to a thumbnail source whose URL is the item's URL with a size
 * parameter added.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.http.UrlUtil;

import java.net.URL;

class ThumbnailUrlFactory implements SourceResolver<MediaIdentifier>
{
    private final int size;
    private final ObservableValue<MediaSetHolder> mediaSet;

    ThumbnailUrlFactory(int size, ObservableValue<MediaSetHolder> mediaSet)
    {
        this.size = size;
        this.mediaSet = mediaSet;
    }

    @Override
    public Source<MediaIdentifier> resolve(MediaIdentifier key)
    {
        com.quatetix.mscope.common.mediaset.MediaSetItem item = mediaSet.getValue().getEntry(key);
        // Identity check against the NONE sentinel, so unknown keys resolve to null; with size 128
        // the added parameter is size with the value 128.
        if (item != com.quatetix.mscope.common.mediaset.MediaSetItem.NONE)
        {
            URL source = UrlUtil.appendParameter(item.getUrl(), "size", String.valueOf(size));
            return new SimpleSource<MediaIdentifier>(key, source);
        }
        return null;
    }
}
