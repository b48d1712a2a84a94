package viewer.display;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * What a directory tree view keeps over the rebuilds of its tree: the directories expanded and the slide selected.
 */
public final class TreeState {

    private final Set<File> expanded = new CopyOnWriteArraySet<File>();
    private volatile File selected;

    private TreeState() {
    }

    /**
     * @return a state with nothing expanded or selected
     */
    public static TreeState create() {
        return new TreeState();
    }

    public boolean isExpanded(File directory) {
        return expanded.contains(directory);
    }

    public void setExpanded(File directory, boolean isExpanded) {
        if (isExpanded) {
            expanded.add(directory);
        } else {
            expanded.remove(directory);
        }
    }

    /**
     * @return the slide selected, null for none
     */
    public File getSelected() {
        return selected;
    }

    public void setSelected(File slide) {
        selected = slide;
    }
}
