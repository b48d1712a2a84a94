/*
 * Hands the JTree one cached ThumbnailNode per MediaSetTreeItem, creating an image, attribute or
 * text node the first time an item is requested. It also observes the visibility model: each new
 * set of visible media identifiers switches cached image nodes between the real image and the
 * placeholder, and creates nodes for visible ids that have not been rendered yet. dispose
 * unsubscribes and destroys every cached node.
 */
package com.quatetix.mscope.viewer.component.mediaset.thumbnaillist.view;

import viewer.display.EmptyMediaSetNode;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.MediaSetTreeItem;
import viewer.display.ObservableValue;
import viewer.display.ThumbnailCacheOperations;
import viewer.display.SlideCollection;
import viewer.display.ValueListener;
import viewer.display.VisibilityObservable;

import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.commonviewer.common.view.lookandfeel.LookAndFeelColors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Instances of this class are asked for Swing components to represent slides as thumbnail nodes in a tree view.
 * They are cached and returned on demand. 
 * A proper thumbnail source is provided to query the corresponding image if a new tree item needs to be shown.
 * The visibility model defines which nodes to show (update) images from the cache and which to show default placeholder icons with.
 */
class ThumbnailTreeItemRenderer extends DefaultTreeCellRenderer implements ValueListener<Iterable<MediaIdentifier>>
{
	/**
	 * Keyed by the tree item, so an item keeps the same node component across every render call
	 * and visibility update.
	 */
	private final Map<MediaSetTreeItem, ThumbnailNode> thumbnailNodes = new HashMap<MediaSetTreeItem, ThumbnailNode>();
	private final VisibilityObservable<MediaIdentifier> visibilityModel;
	private final SlideCollection treeItemProvider;
	private ThumbnailContainer container;
	private ThumbnailCacheOperations source;

	public ThumbnailTreeItemRenderer(
		ThumbnailContainer container,
		VisibilityObservable<MediaIdentifier> visibilityModel,
		SlideCollection treeItemProvider,
		ThumbnailCacheOperations source)
	{
		this.container = container;
		this.visibilityModel = visibilityModel;
		this.treeItemProvider = treeItemProvider;
		this.source = source;
		visibilityModel.addListener(this);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
		int row, boolean hasFocus)
	{
		final JComponent component;
		if (value instanceof MediaSetTreeItem) {
			ThumbnailNode node = getOrCreateNode((MediaSetTreeItem) value);
			// The node is shared between render calls, so its colour is set every time, using the
			// selection colour when the row is selected and the renderer's own foreground
			// otherwise.
			node.setForeground(selected ? LookAndFeelColors.SELECTION_FOREGROUND : getForeground());
			if (node instanceof ThumbnailImageNode) {      
				// Image nodes are wrapped in a fresh transparent panel with 5-pixel struts above
				// and below; the other node kinds are returned directly.
				JPanel panel = new JPanel(new BorderLayout());
				panel.setOpaque(false);
				panel.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
				panel.add(node, BorderLayout.CENTER);
				panel.add(Box.createVerticalStrut(5), BorderLayout.SOUTH);
				component = panel;
			} else {
				component = node;
			}
		} else {
			// Values that are not tree items render as "n/a".
			component = new JLabel("n/a");
		}
		return component;
	}

	@Override
	public void valueChanged(ObservableValue<Iterable<MediaIdentifier>> observable, Iterable<MediaIdentifier> indices)
	{
		// Converted to a set for fast membership tests, because every cached node is checked
		// against it.
		Set<MediaIdentifier> ids = CollectionUtils.toSet(indices);
		for (Map.Entry<MediaSetTreeItem, ThumbnailNode> entry : thumbnailNodes.entrySet()) {
			// Only collection items carry a media identifier; the other nodes keep their shown
			// state.
			if (entry.getKey().isCollection()) {
				// Example: with visible ids {A, B} and cached nodes for A and C, the A node is
				// shown and the C node is hidden.
				entry.getValue().setShown(ids.contains(entry.getKey().getMediaSet().getLayer().getMediaIdentifier()));
			}
		}
		// A second pass over the ids creates nodes for visible items never rendered before, such
		// as B in the example above, and shows them; for A, the repeated setShown(true) changes
		// nothing.
		for (MediaIdentifier i : indices) {
			getOrCreateNode(treeItemProvider.findItem(i)).setShown(true);
		}
	}

	public void dispose()
	{
		visibilityModel.removeListener(this);

		// The nodes are copied and the map is cleared before any destroy call, so the destroy loop
		// runs over a snapshot.
		Iterable<ThumbnailNode> nodes = new ArrayList<ThumbnailNode>(thumbnailNodes.values());
		thumbnailNodes.clear();
		for (ThumbnailNode node : nodes) {
			node.destroy();
		}

		source = null;
		container = null;
	}

	/**
	 * The kind is decided once per item: collections get image nodes, EmptyMediaSetNode items get
	 * attribute nodes, and everything else gets text nodes. isCollection is checked first, so it
	 * decides before the type test.
	 */
	private ThumbnailNode getOrCreateNode(MediaSetTreeItem node)
	{
		if (!thumbnailNodes.containsKey(node)) {
			if (node.isCollection()) {
				thumbnailNodes.put(node, new ThumbnailImageNode(container, node, source));
			} else if ( node instanceof EmptyMediaSetNode) {
				thumbnailNodes.put(node, new ThumbnailAttributeNode(container, node));
			} else{
				thumbnailNodes.put(node, new ThumbnailTextNode(container, node));
			}
		}
		return thumbnailNodes.get(node);
	}
}
