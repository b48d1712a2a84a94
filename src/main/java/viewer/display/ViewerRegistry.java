package viewer.display;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Logger;

/**
 * The local directories whose slides the viewer shows (the roots of the directory scanner's sessions).
 */
public final class ViewerRegistry {

    private static final Logger LOG = Logger.getLogger(ViewerRegistry.class);
    private static final ViewerRegistry INSTANCE = new ViewerRegistry();

    private final Set<File> roots = new CopyOnWriteArraySet<File>();

    private ViewerRegistry() {
    }

    public static ViewerRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Adds a media root directory; a directory added before stays once.
     */
    public void register(File root) {
        if (roots.add(root.getAbsoluteFile())) {
            LOG.info("Media root registered: " + root.getAbsolutePath());
        }
    }
}
