package viewer.display;

import java.io.File;

/**
 * Makes the trackers of the directories a scanner scans, and drops the state kept for a directory that is gone.
 */
public interface TrackerFactory {

    /**
     * @return the tracker of the directory (with the state kept from earlier scans, if any)
     */
    DirectoryTracker create(File directory);

    /**
     * Drops the state kept for the directory.
     */
    void delete(File directory);
}
