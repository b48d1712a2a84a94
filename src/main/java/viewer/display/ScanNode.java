package viewer.display;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A node of the scanner tree: it is active between {@link #initialize} and {@link #stop}, and has child targets
 * (subdirectories, the directories of a service) that it scans along.
 */
public abstract class ScanNode implements ScanTarget {

    private final List<ScanTarget> children = new CopyOnWriteArrayList<ScanTarget>();
    private volatile boolean active;

    /** Whether the node was added by a parent node (a subdirectory found while scanning). */
    protected boolean nested;

    /**
     * Sets the node up, and its child nodes; it is active from now on.
     *
     * @param variables the variables its settings may refer to
     */
    public void initialize(Map variables) throws Exception {
        active = true;
        for (ScanTarget child : children) {
            if (child instanceof ScanNode && !child.isActive()) {
                ((ScanNode) child).initialize(variables);
            }
        }
    }

    /**
     * Stops the node and its child nodes.
     */
    public void stop() {
        active = false;
        for (ScanTarget child : children) {
            if (child instanceof ScanNode) {
                ((ScanNode) child).stop();
            }
        }
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public abstract Iterable<File> scan();

    /**
     * Adds a child target; a child node added to an active node (a subdirectory found while scanning) is active
     * from now on too.
     */
    protected void addChild(ScanTarget child) {
        if (active && child instanceof ScanNode) {
            ((ScanNode) child).active = true;
        }
        children.add(child);
    }

    protected Iterable<ScanTarget> getChildren() {
        return children;
    }
}
