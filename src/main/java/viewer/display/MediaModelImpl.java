package viewer.display;

import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;
import com.quatetix.mscope.commonviewer.component.media.data.MediaBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A {@link MediaModel} whose state is replaced as a whole; the listeners are told with a
 * {@link NewModelChangeEventType#RESET} event when the directory changes, a {@link NewModelChangeEventType#CHANGED}
 * event when only its media do.
 */
public class MediaModelImpl implements MediaModel {

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private volatile Pair<File, Iterable<MediaBox>> state =
        new Pair<File, Iterable<MediaBox>>(null, Collections.<MediaBox>emptyList());

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public Pair<File, Iterable<MediaBox>> getState() {
        return state;
    }

    /**
     * Shows the given directory with its media.
     */
    public void setState(File directory, Iterable<MediaBox> media) {
        List<MediaBox> copy = new ArrayList<MediaBox>();
        for (MediaBox box : media) {
            copy.add(box);
        }
        Pair<File, Iterable<MediaBox>> old;
        synchronized (this) {
            old = state;
            state = new Pair<File, Iterable<MediaBox>>(directory, Collections.unmodifiableList(copy));
        }
        boolean sameDirectory = old.first == null ? directory == null : old.first.equals(directory);
        ModelEvent2 event = new ModelEvent2(this,
            sameDirectory ? NewModelChangeEventType.CHANGED : NewModelChangeEventType.RESET);
        for (Listener listener : listeners) {
            listener.onModelEvent(event);
        }
    }
}
