package viewer.display;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * The file events of a scanner running on the server: the server keeps the lasting state of what was ingested,
 * so the statuses are only kept in memory for the life of the scan service. Hidden files are not looked at; a path
 * reported as ingested, of an unknown format or invalid is not ingested again.
 */
public class ServerIngestStrategy implements FileEventReporter {

    private static final Logger LOG = Logger.getLogger(ServerIngestStrategy.class);

    private static final int INGESTED = 1;
    private static final int UNKNOWN_FORMAT = 2;
    private static final int NEW_DIRECTORY = 4;
    /** The suffix of the sidecar folder of a slide, where the ingester writes light versions and thumbnails. */
    private static final String SIDECAR = ".mscopedir";
    private static final int INVALID = 5;

    private final Map<String, Integer> statuses = new ConcurrentHashMap<String, Integer>();

    /**
     * @param configuration the settings of the scan service
     */
    public ServerIngestStrategy(ScanConfig configuration) {
        LOG.debug("Server ingest strategy for " + configuration);
    }

    @Override
    public boolean accepts(File file) {
        if (file.isHidden() || file.getName().startsWith(".") || file.getName().endsWith(SIDECAR)) {
            return false;
        }
        Integer status = statuses.get(file.getAbsolutePath());
        return status == null || !(isIgnored(file.getAbsolutePath()) || status == NEW_DIRECTORY);
    }

    @Override
    public boolean isIgnored(String path) {
        Integer status = statuses.get(path);
        return status != null && (status == INGESTED || status == UNKNOWN_FORMAT || status == INVALID);
    }

    @Override
    public void report(int status, String[] paths) {
        for (String path : paths) {
            statuses.put(path, status);
        }
    }

    @Override
    public void remove(String[] paths) {
        for (String path : paths) {
            statuses.remove(path);
        }
    }
}
