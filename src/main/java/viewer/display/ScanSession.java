package viewer.display;

import java.io.File;

/**
 * One session of the directory scanner: the root directory scanned, the media found under it and the selection
 * of the scanner's views.
 */
public class ScanSession {

    private final MediaModel mediaModel;
    private final AppContext eventBus;
    private final File mediaRoot;

    ScanSession(MediaModel mediaModel, AppContext eventBus, File mediaRoot) {
        this.mediaModel = mediaModel;
        this.eventBus = eventBus;
        this.mediaRoot = mediaRoot;
    }

    /**
     * @return the media found under the root directory
     */
    public MediaModel getMediaModel() {
        return mediaModel;
    }

    /**
     * @return the selection of the scanner's views, which tells its listeners of each change
     */
    public AppContext getEventBus() {
        return eventBus;
    }

    /**
     * @return the root directory scanned
     */
    public File getMediaRoot() {
        return mediaRoot;
    }
}
