package viewer.display;

import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.component.media.data.MediaBox;

import java.io.File;

/**
 * The media found in the directory shown by the directory scanner: the directory and its media, with listeners
 * told when they change.
 */
public interface MediaModel {

    /**
     * Is told when the directory or its media change.
     */
    interface Listener {
        void onModelEvent(ModelEvent2 event);
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    /**
     * @return the directory shown (null when none) and its media
     */
    Pair<File, Iterable<MediaBox>> getState();
}
