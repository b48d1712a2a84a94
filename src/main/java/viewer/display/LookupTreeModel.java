package viewer.display;

import java.util.List;

/**
 * A tree of items (groups and their members) whose items can be looked up by key, and whose listeners are told
 * when it changes.
 *
 * @param <T> the type of the nodes
 * @param <L> the type of the change listeners
 */
public interface LookupTreeModel<T, L> {

    /**
     * @return the root group
     */
    T firstGroup();

    /**
     * @return the children of the node, in order
     */
    List<T> childrenOf(T item);

    /**
     * @return the next child of the node's parent, or null when the node is the last one
     */
    T nextSibling(T item);

    /**
     * @return the node shown for the key, or null
     */
    Object get(Comparable key);

    void addChangeListener(L listener);

    void removeChangeListener(L listener);
}
