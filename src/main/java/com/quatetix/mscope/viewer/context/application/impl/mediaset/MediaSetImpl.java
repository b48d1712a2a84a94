/*
 * Holds a fixed media set: its items in the given order, a lookup from media identifier to item,
 * two fixed categories, a category list and a title. The full constructor copies the items into a
 * list and indexes every top-level item plus the direct children of composite items. As a result,
 * containsMedia and getEntry find children, while getEntries and getEntryCount see only top-level
 * items. Visible and expandable categories are filtered from the category list on first request
 * and then cached.
 */
package com.quatetix.mscope.viewer.context.application.impl.mediaset;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.MediaSetId;
import viewer.display.MediaSetHolder;

import com.quatetix.mscope.common.mediaset.MediaLink;
import com.quatetix.mscope.common.mediaset.MediaSetCategory;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.common.util.CollectionUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class MediaSetImpl implements MediaSetHolder
{

    MediaSetImpl(MediaSetId id, MediaLink mediaLink)
    {
        // Builds a set from a link's entries and label, with NONE for both fixed categories and no
        // category list, so both filtered category views come out empty.
        this(id, mediaLink.getEntries(), MediaSetCategory.NONE, MediaSetCategory.NONE, java.util.Collections.<MediaSetCategory>emptyList(), mediaLink.getLabel());
    }

    MediaSetImpl(MediaSetId id, Iterable<MediaSetItem> items, MediaSetCategory primaryCategory, MediaSetCategory secondaryCategory, Iterable<MediaSetCategory> categories, String title)
    {
        this.id = id;
        this.primaryCategory = primaryCategory;
        this.secondaryCategory = secondaryCategory;
        this.categories = categories;
        this.title = title;
        // items is copied here and then iterated again by the loop below, so it must yield the
        // same elements each time it is walked.
        entries = CollectionUtils.toList(items);

        for (MediaSetItem item : items)
        {
            // Indexing goes only one level into composites, so a grandchild cannot be found by
            // key. When two items share an identifier the later put wins, so a child can replace
            // an earlier top-level item in the lookup.
            entriesByKey.put(item.getLayer().getMediaIdentifier(), item);
            if (item.isComposite())
            {
                for (MediaSetItem childItem : item.getChildren())
                {
                    entriesByKey.put(childItem.getLayer().getMediaIdentifier(), childItem);
                }
            }
        }
    }

    @Override
    public MediaSetId getId()
    {
        return id;
    }


    @Override
    public boolean hasEntries()
    {
        return !entries.isEmpty();
    }


    @Override
    public boolean containsMedia(MediaIdentifier key)
    {
        return entriesByKey.containsKey(key);
    }

    @Override
    public int getEntryCount()
    {
        return entries.size();
    }

    @Override
    public Iterable<MediaSetItem> getEntries()
    {
        return entries;
    }

    @Override
    public MediaSetItem getEntry(MediaIdentifier key)
    {
        MediaSetItem mediaSetItem = entriesByKey.get(key);
        // A missing key maps to the NONE item rather than null, so callers can compare against
        // MediaSetItem.NONE without null checks.
        return mediaSetItem != null ? mediaSetItem : MediaSetItem.NONE;
    }

    @Override
    public MediaSetCategory getPrimaryCategory()
    {
        return primaryCategory;
    }

    @Override
    public MediaSetCategory getSecondaryCategory()
    {
        return secondaryCategory;
    }

    @Override
    public Iterable<MediaSetCategory> getVisibleCategories()
    {
        // The cache is filled on the first call and never recomputed, so it reflects the
        // categories as iterated at that moment; the check and the assignment are not guarded by
        // any lock.
        if (visibleCategories == null)
        {
            List<MediaSetCategory> filteredCategories = new LinkedList<MediaSetCategory>();
            for (MediaSetCategory category : categories)
            {
                if (category.isVisible())
                {
                    filteredCategories.add(category);
                }
            }
            visibleCategories = filteredCategories;
        }
        return visibleCategories;
    }

    @Override
    public Iterable<MediaSetCategory> getExpandableCategories()
    {
        if (expandableCategories == null)
        {
            List<MediaSetCategory> filteredCategories = new LinkedList<MediaSetCategory>();
            for (MediaSetCategory category : categories)
            {
                if (category.isExpandable())
                {
                    filteredCategories.add(category);
                }
            }
            expandableCategories = filteredCategories;
        }
        return expandableCategories;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    private final MediaSetId id;
    /**
     * Index over top-level items and the direct children of composites, filled once in the
     * constructor.
     */
    private final Map<MediaIdentifier, MediaSetItem> entriesByKey = new HashMap<MediaIdentifier, MediaSetItem>();
    private final List<MediaSetItem> entries;
    private final MediaSetCategory primaryCategory;
    private final MediaSetCategory secondaryCategory;
    private final Iterable<MediaSetCategory> categories;
    private final String title;

    /**
     * Filled by the matching getter on first use; null means not yet computed.
     */
    private Iterable<MediaSetCategory> visibleCategories = null;
    private Iterable<MediaSetCategory> expandableCategories = null;
}
