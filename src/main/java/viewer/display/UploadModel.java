package viewer.display;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;
import com.quatetix.mscope.commonviewer.component.media.data.MediaBox;

/**
 * The media files of the upload list, in the order they were added; listeners are told when the list changes.
 */
public class UploadModel {

    private final List<MediaBox> media = new CopyOnWriteArrayList<MediaBox>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    /**
     * @return the media of the list now
     */
    public List<MediaBox> getMediaList() {
        return new ArrayList<MediaBox>(media);
    }

    /**
     * Adds the media file at the end of the list, unless it is in the list already.
     */
    public void add(MediaBox item) {
        if (!media.contains(item)) {
            media.add(item);
            ModelEvent2 event = new ModelEvent2(this, NewModelChangeEventType.CHANGED);
            for (Listener listener : listeners) {
                listener.onChanged(event);
            }
        }
    }

    /**
     * Takes the media file out of the list.
     */
    public void remove(MediaBox item) {
        if (media.remove(item)) {
            ModelEvent2 event = new ModelEvent2(this, NewModelChangeEventType.CHANGED);
            for (Listener listener : listeners) {
                listener.onChanged(event);
            }
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Told when the list changed.
     */
    public interface Listener {

        void onChanged(ModelEvent2 event);
    }
}
