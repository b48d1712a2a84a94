/*
 * Tree node for one media set item. Its name is the item's title, with an optional item count
 * prefix, and its label is the item's label; it always reports itself as a collection.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.common.mediaset.MediaSetKeys;
import com.quatetix.mscope.common.mediaset.MediaSetProperty;

public class MediaSetItemNode extends MediaSetNode
{
    private final MediaSetItem mediaSet;

    public MediaSetItemNode(MediaSetItem mediaSet, boolean includeCount)
    {
        super(buildTitle(mediaSet, includeCount), mediaSet.getLabel());
        this.mediaSet = mediaSet;
    }

    @Override
    public MediaSetItem getMediaSet()
    {
        return mediaSet;
    }

    @Override
    public boolean isCollection()
    {
        return true;
    }

    private static String buildTitle(MediaSetItem mediaSet, boolean includeCount)
    {
        StringBuilder builder = new StringBuilder();
        // The prefix appears only with a positive count and includeCount set; e.g. a count of 12
        // and the title Liver give "(12) Liver".
        if (hasCount(mediaSet) && includeCount)
        {
            builder.append("(").append(mediaSet.getProperty(MediaSetKeys.ITEM_COUNT).getValue()).append(") ");
        }
        builder.append(mediaSet.getTitle());
        return builder.toString();
    }

    private static boolean hasCount(MediaSetItem mediaSet)
    {
        MediaSetProperty property = mediaSet.getProperty(MediaSetKeys.ITEM_COUNT);
        // The count property's value is cast to Integer, so a value of any other type fails with a
        // ClassCastException.
        return property != null && ((Integer)property.getValue()) > 0;
    }
}
