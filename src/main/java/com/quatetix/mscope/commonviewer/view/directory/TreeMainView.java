package com.quatetix.mscope.commonviewer.view.directory;

import viewer.display.AppContext;
import viewer.display.FileSource;
import viewer.display.MediaModel;
import viewer.display.Pair;
import viewer.display.TreeState;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.mediaset.MediaSetItemImpl;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.component.media.data.MediaBox;

import java.awt.BorderLayout;
import java.io.File;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * The directory tree of the directory scanner: the root directory, the directories below it that hold slides and
 * the slides (the media of the media model) as leaves. Choosing a slide makes it the selection (as a media set
 * item of the local file); the directories expanded and the slide chosen are kept in the tree state over rebuilds.
 */
public class TreeMainView extends JPanel implements MediaModel.Listener, Destroyable {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = Logger.getLogger(TreeMainView.class);

    private final MediaModel mediaModel;
    private final AppContext selection;
    private final File root;
    private final TreeState treeState;
    private final JTree tree;
    private volatile boolean rebuilding;
    private Object selectedItem;

    /**
     * @throws MScopeException when the root path is not a directory
     */
    public TreeMainView(MediaModel mediaModel, AppContext selection, String rootPath, TreeState treeState)
            throws MScopeException {
        super(new BorderLayout());
        this.root = new File(rootPath).getAbsoluteFile();
        if (!root.isDirectory()) {
            throw new MScopeException("Not a directory: " + rootPath);
        }
        this.mediaModel = mediaModel;
        this.selection = selection;
        this.treeState = treeState;
        this.tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode(new Entry(root, root.getPath()))));
        tree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                if (!rebuilding) {
                    onChosen(e.getNewLeadSelectionPath());
                }
            }
        });
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                if (!rebuilding) {
                    TreeMainView.this.treeState.setExpanded(fileOf(event.getPath()), true);
                }
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
                if (!rebuilding) {
                    TreeMainView.this.treeState.setExpanded(fileOf(event.getPath()), false);
                }
            }
        });
        add(new JScrollPane(tree), BorderLayout.CENTER);
        mediaModel.addListener(this);
        onModelEvent(null);
    }

    @Override
    public void onModelEvent(ModelEvent2 event) {
        final Pair<File, Iterable<MediaBox>> state = mediaModel.getState();
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                rebuild(state.second);
            }
        });
    }

    private void rebuild(Iterable<MediaBox> media) {
        DefaultMutableTreeNode top = new DefaultMutableTreeNode(new Entry(root, root.getPath()));
        Map<File, DefaultMutableTreeNode> directories = new HashMap<File, DefaultMutableTreeNode>();
        directories.put(root, top);
        for (MediaBox box : media) {
            File file = box.getFile().getAbsoluteFile();
            directoryNode(file.getParentFile(), directories, top)
                .add(new DefaultMutableTreeNode(new Entry(file, file.getName()), false));
        }
        rebuilding = true;
        try {
            ((DefaultTreeModel) tree.getModel()).setRoot(top);
            TreePath chosen = null;
            for (Enumeration<?> nodes = top.breadthFirstEnumeration(); nodes.hasMoreElements();) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
                File file = ((Entry) node.getUserObject()).file;
                TreePath path = new TreePath(node.getPath());
                if (node == top || treeState.isExpanded(file)) {
                    tree.expandPath(path);
                }
                if (file.equals(treeState.getSelected())) {
                    chosen = path;
                }
            }
            if (chosen != null) {
                tree.setSelectionPath(chosen);
                tree.scrollPathToVisible(chosen);
            }
        } finally {
            rebuilding = false;
        }
    }

    private DefaultMutableTreeNode directoryNode(File directory, Map<File, DefaultMutableTreeNode> directories,
            DefaultMutableTreeNode top) {
        if (directory == null) {
            return top;
        }
        DefaultMutableTreeNode node = directories.get(directory);
        if (node == null) {
            DefaultMutableTreeNode parent = directoryNode(directory.getParentFile(), directories, top);
            node = new DefaultMutableTreeNode(new Entry(directory, directory.getName()));
            parent.add(node);
            directories.put(directory, node);
        }
        return node;
    }

    private void onChosen(TreePath path) {
        DefaultMutableTreeNode node = path == null ? null : (DefaultMutableTreeNode) path.getLastPathComponent();
        File slide = node != null && !node.getAllowsChildren() ? ((Entry) node.getUserObject()).file : null;
        treeState.setSelected(slide);
        if (selectedItem != null) {
            selection.setSelected(selectedItem, false);
            selectedItem = null;
        }
        if (slide != null) {
            try {
                selectedItem = new MediaSetItemImpl(new FileSource(slide), slide.toURI().toURL(), slide.getName(),
                    slide.getName(), false);
                selection.setSelected(selectedItem, true);
            } catch (MalformedURLException e) {
                LOG.error("Cannot select " + slide, e);
            }
        }
    }

    private static File fileOf(TreePath path) {
        return ((Entry) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject()).file;
    }

    @Override
    public void destroy() {
        mediaModel.removeListener(this);
    }

    /** A node of the tree: a directory or a slide, shown by its name. */
    private static final class Entry {
        private final File file;
        private final String name;

        private Entry(File file, String name) {
            this.file = file;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
