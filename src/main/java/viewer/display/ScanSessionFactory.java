package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Opens a session of the directory scanner on a root directory.
 */
public final class ScanSessionFactory {

    private static final Logger LOG = Logger.getLogger(ScanSessionFactory.class);

    /** The session opened. */
    public final ScanSession session;

    private ScanSessionFactory(ScanSession session) {
        this.session = session;
    }

    /**
     * @param mediaModel where the media found are kept
     * @param selection the selection of the scanner's views
     * @param root the directory to scan
     * @param displayActions the display actions by key (the scanner's views take theirs from the action host)
     * @throws MScopeException when the root is not a readable directory
     */
    public static ScanSessionFactory create(MediaModel mediaModel, AppContext selection, File root,
            Map<String, Action2> displayActions) throws MScopeException {
        if (!root.isDirectory() || !root.canRead()) {
            throw new MScopeException("Cannot scan " + root.getAbsolutePath() + ": not a readable directory");
        }
        File directory = root.getAbsoluteFile();
        LOG.info("Scan session on " + directory);
        return new ScanSessionFactory(new ScanSession(mediaModel, selection, directory));
    }
}
