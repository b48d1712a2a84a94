/*
 * Adapts a SlideCollection to a read-only Swing TreeModel. The root is the collection's first
 * group, and children are fetched from the collection's childrenOf on every call. The model
 * listens to the collection, and onChange turns added elements into nodes-inserted events, and
 * removed elements or a complete change into structure-changed events at the root. These events
 * are delivered through EdtExecutor. Paths are found by a depth-first search from the root. After
 * destroy the source is null, so the root is null, every node has no children and getPathFor
 * returns null.
 */
package com.quatetix.mscope.viewer.component.mediaset.thumbnaillist.view;

import viewer.display.MediaSetTreeItem;
import viewer.display.SlideCollection;
import viewer.display.ChangeListener2;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.model.event.ModelChangeEvent;
import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;
import com.quatetix.mscope.commonviewer.common.model.event.NewMultitudeModelChangeEventType;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ThumbnailTreeModel implements ChangeListener2, Destroyable, TreeModel {
    /** List of all registered listeners. */
    private final List<TreeModelListener> listeners = new LinkedList<TreeModelListener>();
    
    /** The underlying media set. */
    private SlideCollection sourceModel;

     /**
      * Creates a new instance.
      * 
      * @param sourceModel the underlying media set
      */
    public ThumbnailTreeModel(final SlideCollection sourceModel) {
        this.sourceModel = sourceModel;
        sourceModel.addChangeListener(this);
    }

    /**
     * {@inheritDoc}
     */
     public void destroy() {
         // The null check lets destroy be called more than once.
         if (sourceModel != null) {
             sourceModel.removeChangeListener(this);
             sourceModel = null;
         }
         if (listeners != null) {
             listeners.clear();
         }
     }
         
    public MediaSetTreeItem getRootItem() {
        // Reads the field once, so the null check and the call use the same reference even if
        // destroy runs in between.
        final SlideCollection model = sourceModel;
        return model != null ? model.firstGroup() : null;
    }

    private List<MediaSetTreeItem> childrenOf(final Object parent) {
        final SlideCollection model = sourceModel;
        // A parent that is not a MediaSetTreeItem makes asItem throw; after destroy every node
        // reports no children.
        return model != null ? model.childrenOf(asItem(parent)) : Collections.<MediaSetTreeItem>emptyList();
    }

    public MediaSetTreeItem getChildAt(final Object parent, final int arg1) {
        final List<MediaSetTreeItem> c = childrenOf(parent);
        // Out-of-range indices give null instead of throwing.
        return arg1 >= 0 && arg1 < c.size() ? c.get(arg1) : null;
    }

    public int getChildCount(final Object parent) {
        return childrenOf(parent).size();
    }

    public boolean isLeaf(final Object parent) {
        return childrenOf(parent).isEmpty();
    }

    public void valueForPathChanged(final TreePath arg0, final Object arg1) {
        // Editing is rejected; node values come only from the source collection.
        throw new RuntimeException("The view model for a thumbnail tree is immutable.");
    }

    public int getIndexOfChild(final Object parent, final Object child) {
        // Linear scan that compares the child by equals; returns -1 when the child is not among
        // the parent's children.
        int index = 0;
        for (final MediaSetTreeItem item : childrenOf(parent)) {
            if (child.equals(item)) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    public void addTreeModelListener(final TreeModelListener arg0) {
        listeners.add(arg0);
    }

    public void removeTreeModelListener(final TreeModelListener arg0) {
        listeners.remove(arg0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onChange(final ModelChangeEvent<MediaSetTreeItem> change) {
        // Building and delivering the events is posted through EdtExecutor.runLater rather than
        // done on the notifying thread.
        EdtExecutor.runLater(new Runnable() {
            public void run() {
                if (change.hasAny(new NewMultitudeModelChangeEventType[] {NewMultitudeModelChangeEventType.ELEMENT_ADDED})) {
                    for (final MediaSetTreeItem added : change.getElements(NewMultitudeModelChangeEventType.ELEMENT_ADDED)) {
                        // For an added slide S under group G under root R, pathTo gives [R, G, S],
                        // and the event carries the parent path [R, G], the index of S among G's
                        // children, and S. A one-element path, as for an item not reachable from
                        // the root, is sent as a path-only event.
                        final Object[] path = pathTo(added);
                        final TreeModelEvent event = path.length > 1
                                ? new TreeModelEvent(change.getSource(), Arrays.copyOf(path, path.length - 1),
                                        new int[] {getIndexOfChild(path[path.length - 2], added)}, new Object[] {added})
                                : new TreeModelEvent(change.getSource(), path);
                        for (final Iterator<TreeModelListener> iter = listeners.iterator(); iter.hasNext();) {
                            iter.next().treeNodesInserted(event);
                        }
                    }
                }
                if (change.hasAny(new NewMultitudeModelChangeEventType[] {NewMultitudeModelChangeEventType.ELEMENT_REMOVED})) {
                    for (final MediaSetTreeItem removed : change.getElements(NewMultitudeModelChangeEventType.ELEMENT_REMOVED)) {
                        // Each removed element triggers a full structure change at the root, not a
                        // removal event with indices, so n removals send n such events.
                        final TreeModelEvent event = new TreeModelEvent(change.getSource(), pathTo(getRootItem()));
                        for (final Iterator<TreeModelListener> iter = listeners.iterator(); iter.hasNext();) {
                            iter.next().treeStructureChanged(event);
                        }
                    }
                }
                if (change.matches(NewModelChangeEventType.COMPLETE)) {
                    // Skipped after destroy, when there is no collection to take the root from.
                    final SlideCollection model = sourceModel;
                    if (model != null) {
                        final TreeModelEvent event = new TreeModelEvent(change.getSource(), pathTo(model.firstGroup()));
                        for (final Iterator<TreeModelListener> iter = listeners.iterator(); iter.hasNext();) {
                            iter.next().treeStructureChanged(event);
                        }
                    }
                }
            }
        });
    }

    /**
     * Create the tree path to a given media key.
     * 
     * @param key the media key to create the path for
     * @return the path to the given media key or null if no such path can be created
     */
    public TreePath getPathFor(final MediaIdentifier key) {
        // Returns null both after destroy and when findItem does not locate the key.
        final SlideCollection model = sourceModel;
        if (model == null) {
            return null;
        }
        final MediaSetTreeItem item = model.findItem(key);
        if (item != null) {
            return new TreePath(pathTo(item));
        }
        return null;
    }

    private Object[] pathTo(final MediaSetTreeItem item) {
        final SlideCollection model = sourceModel;
        if (model == null) {
            return new Object[0];
        }
        final List<MediaSetTreeItem> rval = new LinkedList<MediaSetTreeItem>();
        final MediaSetTreeItem root = model.firstGroup();
        // When there is no root, or the item cannot be reached from it, the path falls back to the
        // item alone.
        if (root == null || !collectPath(root, item, rval)) {
            rval.clear();
            rval.add(item);
        }
        return rval.toArray();
    }

    private boolean collectPath(final MediaSetTreeItem cur, final MediaSetTreeItem target, final List<MediaSetTreeItem> rval) {
        // Depth-first search with backtracking: cur is appended on entry and removed again when no
        // branch below it holds the target, so on success rval holds exactly the chain from root
        // to target.
        rval.add(cur);
        if (cur.equals(target)) {
            return true;
        }
        for (final MediaSetTreeItem child : childrenOf(cur)) {
            if (collectPath(child, target, rval)) {
                return true;
            }
        }
        rval.remove(rval.size() - 1);
        return false;
    }

    private static MediaSetTreeItem asItem(final Object in) {
        if (in instanceof MediaSetTreeItem) {
            return (MediaSetTreeItem) in;
        }
        throw new RuntimeException("Parent " + in + " is not a ThumbnailTreeItem");
    }

    public Object getChild(final Object parent, final int index) {
        return getChildAt(parent, index);
    }

    public Object getRoot() {
        return getRootItem();
    }
}
