package viewer.display;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * The import report of a scanned directory: the outcome of each file the ingester dealt with, collected until
 * flushed (written to a file and/or sent to the server).
 */
public interface IngestNotification {

    /** The time stamp in the names of report files. */
    DateFormat FILE_TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmmss");

    /** A report that records nothing. */
    IngestNotification NONE = new IngestNotification() {
        @Override
        public void record(String categoryId, String logHandle, boolean success, long timestamp, String... data) {
            // records nothing
        }

        @Override
        public String flushPendingLines() {
            return "";
        }

        @Override
        public boolean isWriteToFile() {
            return false;
        }

        @Override
        public String getFileNamePattern() {
            return null;
        }

        @Override
        public boolean isIncludeWarnings() {
            return false;
        }
    };

    /**
     * Records the outcome for a file (once per category and file).
     *
     * @param categoryId the kind of outcome (e.g. "ingester.media.ingested")
     * @param logHandle the file
     * @param success whether it succeeded
     * @param timestamp when the file was first seen
     * @param data further details (file name, error message)
     */
    void record(String categoryId, String logHandle, boolean success, long timestamp, String... data);

    /**
     * @return the lines recorded since the last flush (empty when none), which are then marked as reported
     */
    String flushPendingLines() throws IOException;

    boolean isWriteToFile();

    /**
     * @return the pattern of the report file names (with %s for the time stamp), or null for the default
     */
    String getFileNamePattern();

    /**
     * @return whether the report is also sent to the server
     */
    boolean isIncludeWarnings();
}
