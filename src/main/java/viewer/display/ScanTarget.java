package viewer.display;

import java.io.File;

/**
 * Something the scanner scans for new media files (a directory, a database table).
 */
public interface ScanTarget {

    /**
     * @return whether it is set up and not stopped
     */
    boolean isActive();

    /**
     * @return the files found by this scan
     */
    Iterable<File> scan();
}
