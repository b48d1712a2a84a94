/*
 * Single-selection TreeSelectionModel for a thumbnail tree whose selected path is not set by the
 * tree but derived from the current media set item. updateSelection looks up the path of the
 * item's layer media identifier in the ThumbnailTreeModel and fires a TreeSelectionEvent when the
 * selected node changes. The path is recomputed once in the constructor, directly whenever the
 * observed MediaSetItem value changes, and later through EdtExecutor whenever the tree model
 * reports any change. Selection requests from the tree never write selectedPath; setSelectionPath
 * instead hands collection items to the action handler. destroy detaches both listeners.
 */
package com.quatetix.mscope.viewer.component.mediaset.thumbnaillist.view;

import viewer.display.MediaSetTreeItem;
import viewer.display.ObservableValue;
import viewer.display.MediaSetListener;
import viewer.display.ListenerList;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.ArrayFactory;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import java.beans.PropertyChangeListener;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.RowMapper;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Implementation of the <code>TreeSelectionModel</code> interface that is
 * attached to each thumbnail tree. Listens to the <code>ThumbnailTreeModel</code>
 * and the <code>MediaSet</code> in order to raise appropriate selection events.
 */
class ThumbnailSelectionModel implements Destroyable, TreeSelectionModel {

    /** Empty set of paths to return when selection is empty. */
    private static final TreePath[] EMPTY_PATHS = new TreePath[0];

    /** List of property change listeners. */
    private ListenerList<PropertyChangeListener> propertyChangeListeners = new ListenerList<PropertyChangeListener>(3, new ArrayFactory<PropertyChangeListener[], Integer>() {

        // Lets the listener list allocate PropertyChangeListener arrays of whatever length it asks
        // for.
        @Override
        public PropertyChangeListener[] create(final Integer input) {
            return new PropertyChangeListener[input];
        }
    });

    /** List of SWING tree selection listeners. */
    private ListenerList<TreeSelectionListener> treeSelectionListeners = new ListenerList<TreeSelectionListener>(3, new ArrayFactory<TreeSelectionListener[], Integer>() {

        // Lets the listener list allocate TreeSelectionListener arrays of whatever length it asks
        // for.
        @Override
        public TreeSelectionListener[] create(final Integer input) {
            return new TreeSelectionListener[input];
        }
    });

    /** The <code>MediaSet</code> to listen to for changes. */
    private final ObservableValue<MediaSetItem> mediaSetSource;
    
    /** Tree model to listen to for changes. */
    private final ThumbnailTreeModel treeModel;

    /**
     * Called by setSelectionPath with the media set of a selected collection item, with the string
     * "unknown" as its second argument.
     */
    private final ActionGroup<MediaSetItem> actionHandler;
    
    /** The current selected path. */
    private TreePath selectedPath = null;
    
    /** Temporary buffer for creating single-element result path arrays. */
    private final TreePath[] selectionPathBuffer = new TreePath[1];

    /** The row mapper to report the selected row from. */
    private RowMapper rowMapper = null;
    
    /**
     * Creates a new instance.
     * 
     * @param mediaSetSource the <code>MediaSet</code> to listen to for changes
     * @param treeModel tree model to listen to for changes
     * @param actionHandler handler that is invoked when a collection item is selected
     */
    ThumbnailSelectionModel(final ObservableValue<MediaSetItem> mediaSetSource, final ThumbnailTreeModel treeModel, final ActionGroup<MediaSetItem> actionHandler) {
        this.mediaSetSource = mediaSetSource;
        this.treeModel = treeModel;
        this.actionHandler = actionHandler;
        // The listener fields are declared below the constructor, but field initializers run
        // before the constructor body, so both are already non-null here.
        mediaSetSource.addListener(mediaSetListener);
        treeModel.addTreeModelListener(treeModelListener);
        // Computes the initial selection; any event raised here reaches nobody, since no tree
        // selection listener can have been added yet.
        updateSelection();
    }

    /**
     * Empties both listener lists and unregisters from the tree model and the media set source, so
     * neither can trigger updateSelection afterwards.
     */
    public void destroy() {
        propertyChangeListeners.destroy();
        treeSelectionListeners.destroy();
        treeModel.removeTreeModelListener(treeModelListener);
        treeModelListener = null;
        mediaSetSource.removeListener(mediaSetListener);
        mediaSetListener = null;
    }

    public void setSelectionMode(final int mode) {
        // Only single-tree selection is supported, as getSelectionMode reports.
        throw new UnsupportedOperationException();
    }

    public int getSelectionMode() {
        return SINGLE_TREE_SELECTION;
    }

    /**
     * Does not store the path: a collection item whose media set is not NONE goes to the action
     * handler, and selectedPath changes only when the observed item changes and updateSelection
     * runs. Nodes that are not MediaSetTreeItems, and items that are not collections, are ignored.
     */
    public void setSelectionPath(final TreePath path) {
        if(path.getLastPathComponent() instanceof MediaSetTreeItem) {
            MediaSetTreeItem mediaSetTreeItem = (MediaSetTreeItem) path.getLastPathComponent();
            if(mediaSetTreeItem.isCollection() && mediaSetTreeItem.getMediaSet() != MediaSetItem.NONE) {
                actionHandler.perform(mediaSetTreeItem.getMediaSet(), "unknown");
            }
        }
    }

    public void setSelectionPaths(final TreePath[] path) {
        throw new UnsupportedOperationException();
    }

    public void addSelectionPath(final TreePath path) {
       // Adding behaves like setting, because at most one path is ever selected.
       setSelectionPath(path);
    }

    public void addSelectionPaths(final TreePath[] paths) {
        // Only the first path is used; an empty array or a null first entry does nothing.
        if(paths.length>0 && paths[0]!=null) {
            setSelectionPath(paths[0]);
        }
    }

    /**
     * Removal, clearing and row reset are no-ops; the selection only follows the observed media
     * set item.
     */
    public void removeSelectionPath(final TreePath path) {
    }

    public void removeSelectionPaths(final TreePath[] paths) {
    }

    public TreePath getSelectionPath() {
        return selectedPath;
    }

    public TreePath[] getSelectionPaths() {
        // Returns the shared one-element buffer rather than a new array; updateSelection refills
        // it each time it raises an event.
        return selectionPathBuffer[0] != null ? selectionPathBuffer : EMPTY_PATHS;
    }

    public int getSelectionCount() {
        return selectedPath != null ? 1 : 0;
    }

    public boolean isPathSelected(final TreePath arg0) {
        // Compares last path components by identity, so a different TreePath object ending in the
        // same node counts as selected.
        return selectedPath != null && arg0.getLastPathComponent() == selectedPath.getLastPathComponent();
    }

    public boolean isSelectionEmpty() {
        return selectedPath == null;
    }

    public void clearSelection() {
    }

    public void setRowMapper(final RowMapper arg0) {
        rowMapper = arg0;
    }

    public RowMapper getRowMapper() {
        return rowMapper;
    }

    public int[] getSelectionRows() {
        // Maps the single buffered path to rows; returns null when there is no row mapper or no
        // selection.
        return rowMapper != null && selectedPath != null ? rowMapper.getRowsForPaths(selectionPathBuffer) : null;
    }

    public int getMinSelectionRow() {
        // Row of the single selected path, or -1 without a row mapper or a selection; the max and
        // lead rows return this same value.
        return rowMapper != null && selectedPath != null ? rowMapper.getRowsForPaths(selectionPathBuffer)[0] : -1;
    }

    public int getMaxSelectionRow() {
        return getMinSelectionRow();
    }

    public boolean isRowSelected(final int arg0) {
        // With nothing selected, getMinSelectionRow gives -1, so isRowSelected(-1) returns true in
        // that state.
        return getMinSelectionRow() == arg0;
    }

    public void resetRowSelection() {
    }

    public int getLeadSelectionRow() {
        return getMinSelectionRow();
    }

    public TreePath getLeadSelectionPath() {
        return selectedPath;
    }

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        propertyChangeListeners.add(listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        propertyChangeListeners.remove(listener);
    }

    public void addTreeSelectionListener(final TreeSelectionListener listener) {
        treeSelectionListeners.add(listener);
    }

    public void removeTreeSelectionListener(final TreeSelectionListener listener) {
        treeSelectionListeners.remove(listener);
    }

    private void updateSelection() {
        final TreePath oldSelectedPath = selectedPath;
        // getPathFor returns null when the identifier is not in the tree or the model has been
        // destroyed, and the selection then becomes empty.
        selectedPath = treeModel.getPathFor(mediaSetSource.getValue().getLayer().getMediaIdentifier());
        // Raises an event only when at least one side is non-null and the last components differ
        // by identity; null to null, or two paths ending in the same node, fire nothing.
        if ((oldSelectedPath != null || selectedPath != null)
                && (oldSelectedPath == null || selectedPath == null || oldSelectedPath.getLastPathComponent() != selectedPath
                        .getLastPathComponent())) {
            // The buffer changes only here, together with the event.
            selectionPathBuffer[0] = selectedPath;
            TreeSelectionEvent event = null;
            // Old A and new B give one event with paths {A, B} flagged {false, true}, meaning A
            // removed and B added; with only an old path the event is a removal, with only a new
            // path an addition.
            if (oldSelectedPath != null && selectedPath != null) {
                event = new TreeSelectionEvent(this, new TreePath[] {oldSelectedPath, selectedPath}, new boolean[] {false, true}, null,
                        null);
            } else if (oldSelectedPath != null) {
                event = new TreeSelectionEvent(this, oldSelectedPath, false, null, null);
            } else {
                event = new TreeSelectionEvent(this, selectedPath, true, null, null);
            }
            final TreeSelectionListener[] listeners = treeSelectionListeners.getListeners();
            // Stops at the first null slot of the array returned by the listener list.
            for (int index = 0; index < listeners.length && listeners[index] != null; ++index) {
                listeners[index].valueChanged(event);
            }
        }
    }

    /** The adapter for the <code>MediaSet</code>, that triggers updates to the selected item. */
    private MediaSetListener<MediaSetItem> mediaSetListener = new MediaSetListener<MediaSetItem>() {

        protected void itemChanged(final ObservableValue<MediaSetItem> event, final MediaSetItem item) {
            // Runs on the thread that delivered the value change, unlike tree model changes, which
            // are deferred.
            updateSelection();
        }

        @Override
        public void valueChanged(final ObservableValue<MediaSetItem> event, final MediaSetItem value) {
            itemChanged(event, (MediaSetItem) value);
        }
    };

    /** The model listener for the <code>ThumbnailTreeModel</code>, that triggers updates to the selected item. */
    private TreeModelListener treeModelListener = new TreeModelListener() {
        
        // Every kind of tree change, whether nodes changed, inserted, removed or the structure
        // replaced, queues one updateSelection through EdtExecutor.runLater instead of running it
        // inline.
        private void scheduleUpdate() {
            EdtExecutor.runLater(new Runnable() {
                public void run() {
                    updateSelection();
                }
            });
        }
        
        public void treeNodesChanged(final TreeModelEvent arg0) {
            scheduleUpdate();
        }
        

        public void treeNodesInserted(final TreeModelEvent arg0) {
            scheduleUpdate();
        }

        public void treeNodesRemoved(final TreeModelEvent arg0) {
            scheduleUpdate();
        }

        public void treeStructureChanged(final TreeModelEvent arg0) {
            scheduleUpdate();
        }
    };
}
