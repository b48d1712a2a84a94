package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.mediaset.MediaSetCategory;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.common.mediaset.MediaSetPropertyKey;

import java.util.Collections;

/**
 * A loaded media set: its entries (looked up by media identifier), its categories and title.
 */
public interface MediaSetHolder {

    /** No media set: no entries. */
    MediaSetHolder EMPTY = new MediaSetHolder() {
        @Override
        public MediaSetId getId() {
            return MediaSetId.NONE;
        }

        @Override
        public boolean hasEntries() {
            return false;
        }

        @Override
        public boolean containsMedia(MediaIdentifier key) {
            return false;
        }

        @Override
        public int getEntryCount() {
            return 0;
        }

        @Override
        public Iterable<MediaSetItem> getEntries() {
            return Collections.emptyList();
        }

        @Override
        public MediaSetItem getEntry(MediaIdentifier key) {
            return MediaSetItem.NONE;
        }

        @Override
        public MediaSetCategory getPrimaryCategory() {
            return MediaSetCategory.NONE;
        }

        @Override
        public MediaSetCategory getSecondaryCategory() {
            return MediaSetCategory.NONE;
        }

        @Override
        public Iterable<MediaSetCategory> getVisibleCategories() {
            return Collections.emptyList();
        }

        @Override
        public Iterable<MediaSetCategory> getExpandableCategories() {
            return Collections.emptyList();
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public String toString() {
            return "MediaSetHolder.EMPTY";
        }
    };

    MediaSetId getId();

    boolean hasEntries();

    boolean containsMedia(MediaIdentifier key);

    int getEntryCount();

    Iterable<MediaSetItem> getEntries();

    /**
     * @return the entry (or frame of a stack) of the given media, {@link MediaSetItem#NONE} when there is none
     */
    MediaSetItem getEntry(MediaIdentifier key);

    MediaSetCategory getPrimaryCategory();

    MediaSetCategory getSecondaryCategory();

    Iterable<MediaSetCategory> getVisibleCategories();

    Iterable<MediaSetCategory> getExpandableCategories();

    String getTitle();

    /**
     * @return the property whose values group the entries in the thumbnail lists (consecutive entries with the same
     *         value share a group), null when the entries are not grouped, as in the sets known here
     */
    default MediaSetPropertyKey getGroupingKey() {
        return null;
    }

    /**
     * @return the number (from 1) of the entry shown; a set that does not follow the display (as the server's
     *         media set does) names the entry it opens on, its first; 0 for a set without entries
     */
    default int getCurrentIndex() {
        return hasEntries() ? 1 : 0;
    }
}
