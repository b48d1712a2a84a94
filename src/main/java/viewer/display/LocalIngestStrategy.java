package viewer.display;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The ingest strategy of a stand-alone ingester: with no server to keep track of what was ingested, it keeps the
 * status reported for each path in a properties file (setting {@code IngestStatusFile}, by default
 * {@code .mscope-ingest-status.properties} in the user's home), so that a restart does not ingest them again.
 */
public class LocalIngestStrategy implements FileEventReporter {

    private static final Logger LOG = Logger.getLogger(LocalIngestStrategy.class);

    private static final int INGESTED = 1;
    private static final int UNKNOWN_FORMAT = 2;
    private static final int NEW_DIRECTORY = 4;
    /** The suffix of the sidecar folder of a slide, where the ingester writes light versions and thumbnails. */
    private static final String SIDECAR = ".mscopedir";
    private static final int INVALID = 5;

    private final File statusFile;
    private final Properties statuses = new Properties();

    public LocalIngestStrategy(ScanConfig configuration) {
        statusFile = new File(configuration.get("IngestStatusFile",
                new File(System.getProperty("user.home"), ".mscope-ingest-status.properties").getPath()));
        if (statusFile.isFile()) {
            InputStream in = null;
            try {
                in = new FileInputStream(statusFile);
                statuses.load(in);
            } catch (IOException e) {
                LOG.warn("Cannot read the ingest statuses of " + statusFile + ", starting afresh", e);
            } finally {
                close(in);
            }
        }
    }

    @Override
    public synchronized boolean accepts(File file) {
        if (file.isHidden() || file.getName().startsWith(".") || file.equals(statusFile)
            || file.getName().endsWith(SIDECAR)) {
            return false;
        }
        String status = statuses.getProperty(file.getAbsolutePath());
        return status == null
            || !(isIgnored(file.getAbsolutePath()) || Integer.parseInt(status) == NEW_DIRECTORY);
    }

    @Override
    public synchronized boolean isIgnored(String path) {
        String status = statuses.getProperty(path);
        if (status == null) {
            return false;
        }
        int value = Integer.parseInt(status);
        return value == INGESTED || value == UNKNOWN_FORMAT || value == INVALID;
    }

    @Override
    public synchronized void report(int status, String[] paths) {
        for (String path : paths) {
            statuses.setProperty(path, Integer.toString(status));
        }
        save();
    }

    @Override
    public synchronized void remove(String[] paths) {
        for (String path : paths) {
            statuses.remove(path);
        }
        save();
    }

    private void save() {
        OutputStream out = null;
        try {
            File dir = statusFile.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            out = new FileOutputStream(statusFile);
            statuses.store(out, "mScope ingest statuses: 1 ingested, 2 unknown format, 5 invalid");
        } catch (IOException e) {
            LOG.error("Cannot write the ingest statuses to " + statusFile, e);
        } finally {
            close(out);
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LOG.debug("Close failed", e);
            }
        }
    }
}
