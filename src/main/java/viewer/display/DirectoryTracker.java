package viewer.display;

import java.io.File;
import java.util.Collection;

/**
 * The state a directory scanner keeps of its directory between scans: the files seen but not dealt with yet, the
 * subdirectories scanned, and when the directory was last listed completely.
 */
public interface DirectoryTracker {

    /**
     * @return whether state is kept for the directory
     */
    boolean isTracked();

    /**
     * @return the names of the subdirectories scanned
     */
    Iterable<String> getDirectories();

    void addDirectory(String name);

    void removeDirectory(String name);

    /**
     * @return the files seen but not dealt with yet
     */
    Collection<File> getFiles();

    void removeFile(File file);

    /**
     * Notes that the directory has just been listed completely.
     */
    void markFullScan();

    /**
     * @return when the directory was last listed completely (milliseconds since the epoch), 0 for never
     */
    long getLastFullScan();
}
