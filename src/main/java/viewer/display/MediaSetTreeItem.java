/*
 * Labelled tree entry that tells whether it is a collection and which media set it holds.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaSetItem;

public interface MediaSetTreeItem extends LabeledItem
{
    boolean isCollection();

    MediaSetItem getMediaSet();
}
