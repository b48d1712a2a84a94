package viewer.display;

import com.quatetix.mscope.common.Destroyable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A tree of nodes under a fixed root; each node keeps the order its children were added in.
 *
 * @param <T> the type of the nodes
 */
public class ItemTree<T> implements Destroyable {

    private final T root;
    private final Map<T, List<T>> children = new IdentityHashMap<T, List<T>>();
    private final Map<T, T> parents = new IdentityHashMap<T, T>();

    public ItemTree(T root) {
        this.root = root;
    }

    public synchronized T getRoot() {
        return root;
    }

    /**
     * Adds the node as the last child of the parent.
     *
     * @throws IllegalArgumentException when the parent is not in the tree, or the node already is
     */
    public synchronized void add(T item, T parent) {
        if (parent != root && !parents.containsKey(parent)) {
            throw new IllegalArgumentException("Parent " + parent + " is not in the tree");
        }
        if (item == root || parents.containsKey(item)) {
            throw new IllegalArgumentException("Node " + item + " is in the tree already");
        }
        List<T> siblings = children.get(parent);
        if (siblings == null) {
            siblings = new ArrayList<T>();
            children.put(parent, siblings);
        }
        siblings.add(item);
        parents.put(item, parent);
    }

    /**
     * @return the children of the node, in the order they were added (empty for a leaf)
     */
    public synchronized List<T> getChildren(T item) {
        List<T> list = children.get(item);
        return list == null ? Collections.<T>emptyList() : Collections.unmodifiableList(new ArrayList<T>(list));
    }

    /**
     * @return the child of the node's parent that follows it, or null when it is the last one (or the root)
     */
    public synchronized T nextSibling(T item) {
        T parent = parents.get(item);
        if (parent == null) {
            return null;
        }
        List<T> siblings = children.get(parent);
        int index = siblings.indexOf(item);
        return index + 1 < siblings.size() ? siblings.get(index + 1) : null;
    }

    /**
     * @return every node, the root first, each followed by its descendants
     */
    public synchronized List<T> getNodes() {
        List<T> nodes = new ArrayList<T>();
        collect(root, nodes);
        return nodes;
    }

    private void collect(T node, List<T> nodes) {
        nodes.add(node);
        List<T> list = children.get(node);
        if (list != null) {
            for (T child : list) {
                collect(child, nodes);
            }
        }
    }

    /**
     * Removes every node but the root.
     */
    public synchronized void clear() {
        children.clear();
        parents.clear();
    }

    @Override
    public void destroy() {
        clear();
    }
}
