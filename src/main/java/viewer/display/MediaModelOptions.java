package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.mediaset.MediaSetCategory;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.common.mediaset.MediaSetItemImpl;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.component.media.data.MediaBox;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The media set of a media model (the slides that a directory scan found), as a value that follows the model: one
 * entry per slide file, the scanned directory as its id and title.
 */
public class MediaModelOptions extends ValueHolder<MediaSetHolder> implements MediaModel.Listener {

    private static final Logger LOG = Logger.getLogger(MediaModelOptions.class);

    private final MediaModel model;
    private final ObservableValue<MediaSetItem> shown;

    /** @param shown the entry shown in the viewer's active display */
    public MediaModelOptions(MediaModel model, ObservableValue<MediaSetItem> shown) {
        super(MediaSetHolder.EMPTY);
        this.model = model;
        this.shown = shown;
        model.addListener(this);
        set(toMediaSet(model.getState()));
    }

    @Override
    public void onModelEvent(ModelEvent2 event) {
        set(toMediaSet(model.getState()));
    }

    @Override
    public void destroy() {
        try {
            model.removeListener(this);
        } finally {
            super.destroy();
        }
    }

    private MediaSetHolder toMediaSet(Pair<File, Iterable<MediaBox>> state) {
        if (state == null || state.first == null) {
            return MediaSetHolder.EMPTY;
        }
        List<MediaSetItem> items = new ArrayList<MediaSetItem>();
        for (MediaBox box : state.second) {
            File file = box.getFile();
            try {
                items.add(new MediaSetItemImpl(new FileSource(file), file.toURI().toURL(), box.getName(),
                        box.getLabel(), false));
            } catch (MalformedURLException e) {
                LOG.warn("Cannot list " + file, e);
            }
        }
        if (items.size() > 1) {
            items.add(new MediaSetItemImpl(new FileSource(state.first), state.first.getName(), items));
        }
        return new DirectoryMediaSet(state.first, items);
    }

    /** The slides of one directory. */
    private final class DirectoryMediaSet implements MediaSetHolder {
        private final MediaSetId id;
        private final String title;
        private final List<MediaSetItem> entries;
        private final Map<MediaIdentifier, MediaSetItem> entriesById = new LinkedHashMap<MediaIdentifier, MediaSetItem>();

        private DirectoryMediaSet(File directory, List<MediaSetItem> entries) {
            this.id = new MediaSetId(directory.getAbsolutePath());
            this.title = directory.getName();
            this.entries = Collections.unmodifiableList(entries);
            for (MediaSetItem entry : entries) {
                entriesById.put(entry.getLayer().getMediaIdentifier(), entry);
            }
        }

        @Override
        public MediaSetId getId() {
            return id;
        }

        @Override
        public boolean hasEntries() {
            return !entries.isEmpty();
        }

        @Override
        public boolean containsMedia(MediaIdentifier key) {
            return entriesById.containsKey(key);
        }

        @Override
        public int getEntryCount() {
            return entries.size();
        }

        @Override
        public Iterable<MediaSetItem> getEntries() {
            return entries;
        }

        @Override
        public MediaSetItem getEntry(MediaIdentifier key) {
            MediaSetItem entry = entriesById.get(key);
            return entry != null ? entry : MediaSetItem.NONE;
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
            return title;
        }

        /** The number (from 1) of the entry shown in the viewer's active display, 0 when it shows none. */
        @Override
        public int getCurrentIndex() {
            return entries.indexOf(getEntry(shown.getValue().getLayer().getMediaIdentifier())) + 1;
        }
    }
}
