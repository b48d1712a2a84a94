/*
 * Indexes the children of a composite media set three ways: by frame index, by media identifier to
 * list position, and by position. A non-composite set gets empty immutable tables, so every lookup
 * returns MediaSet.EMPTY or -1. Equality and hashing depend only on the wrapped set, since the
 * tables are derived from it.
 */
package com.quatetix.mscope.viewer.component.mediastack;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;

import com.quatetix.mscope.common.mediaset.MediaSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class MediaSetIndex
    implements MediaStackIndex
{
    private final MediaSet mediaSet;
    /**
     * TreeMap keyed by frame index. If two children share a frame index, the later child
     * overwrites the earlier one.
     */
    private final Map<Integer, MediaSet> mediaByKey;
    /**
     * If two children share an identifier, the later position wins.
     */
    private final Map<MediaIdentifier, Integer> indexByKey;
    private final List<MediaSet> mediaList;

    MediaSetIndex(MediaSet mediaSet)
    {
        this.mediaSet = mediaSet;

        if (mediaSet.isComposite()) {
            mediaByKey = new TreeMap<Integer, MediaSet>();
            indexByKey = new HashMap<MediaIdentifier, Integer>();
            mediaList = new ArrayList<MediaSet>();

            // Counts in step with mediaList, so every value stored in indexByKey is a valid
            // position in mediaList.
            int index = 0;

            for (final MediaSet item : mediaSet.getChildren()) {
                mediaByKey.put(item.getFrameIndex(), item);
                indexByKey.put(item.getLayer().getMediaIdentifier(), index);
                mediaList.add(item);
                index++;
            }
        } else {
            mediaByKey = Collections.emptyMap();
            indexByKey = Collections.emptyMap();
            mediaList = Collections.emptyList();
        }
    }

    @Override
    public int size()
    {
        // Reports the media set's own count, not the number of entries in the tables.
        return mediaSet.getCount();
    }

    @Override
    public int indexOf(MediaIdentifier key)
    {
        final Integer index = indexByKey.get(key);

        // An unknown key gives -1, as does every key for a non-composite set.
        return index != null ? index : -1;
    }

    @Override
    public MediaSet findMedia(MediaIdentifier key)
    {
        final int index = indexOf(key);

        return index >= 0 ? getMedia(index) : MediaSet.EMPTY;
    }

    @Override
    public MediaSet getMedia(int index)
    {
        // Out-of-range positions give EMPTY instead of throwing. With three children, index 3 or
        // -1 both yield EMPTY.
        return index >= 0 && mediaList.size() > index ? mediaList.get(index)
            : MediaSet.EMPTY;
    }

    @Override
    public MediaSet findMediaByKey(int key)
    {
        final MediaSet result = mediaByKey.get(key);

        return result != null ? result : MediaSet.EMPTY;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        final MediaSetIndex mediaIndex = (MediaSetIndex) o;

        // The tables are ignored here because the constructor builds them entirely from mediaSet.
        return mediaSet != null ? mediaSet.equals(mediaIndex.mediaSet)
            : mediaIndex.mediaSet == null;

    }

    @Override
    public int hashCode()
    {
        return mediaSet != null ? mediaSet.hashCode() : 0;
    }
}
