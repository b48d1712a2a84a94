package viewer.display;

import java.io.File;

/**
 * Decides which files a directory scanner looks at, and keeps what the scanner reports of them (ingested, of an
 * unknown format, invalid, a new directory ...), so that files already dealt with are not ingested again.
 */
public interface FileEventReporter {

    /**
     * @return whether the scanner is to look at the file: it is not hidden, not the {@code .mscopedir} sidecar of a
     * slide (the ingester's own output), not dealt with already (ingested, of an unknown format, invalid) and not a
     * directory that has a scanner of its own (reported as a new directory)
     */
    boolean accepts(File file);

    /**
     * @return whether the path was reported with a status that excludes it from ingesting
     */
    boolean isIgnored(String path);

    /**
     * Records the status of the paths.
     *
     * @param status 0: image and metadata file disagree, 1: ingested, 2: unknown format, 3: incomplete,
     *        4: new directory, 5: invalid
     */
    void report(int status, String[] paths);

    /**
     * Forgets what was reported of the paths.
     */
    void remove(String[] paths);
}
