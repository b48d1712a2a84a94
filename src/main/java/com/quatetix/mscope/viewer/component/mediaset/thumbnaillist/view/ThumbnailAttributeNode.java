/*
 * Shows a tree item's name as a plain label with a little top and bottom padding; the item
 * renderer uses it for EmptyMediaSetNode items.
 */
package com.quatetix.mscope.viewer.component.mediaset.thumbnaillist.view;

import viewer.display.MediaSetTreeItem;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * View for attribute display in the tree menu. 
 */
@SuppressWarnings("serial")
public class ThumbnailAttributeNode extends ThumbnailNode
{
	private ThumbnailContainer container;
	private MediaSetTreeItem treeItem;

	/**
	 * Constructor
	 */
	public ThumbnailAttributeNode(ThumbnailContainer container, MediaSetTreeItem treeItem)
	{
		this.container = container;
		this.treeItem = treeItem;
		buildUi();
	}

	/** 
	 * Build the user interface on swing's EDT.
	 */
	public void buildUi()
	{
		// Off the EDT the build is posted for later and this call returns at once, so the label
		// may appear only after the constructor has finished.
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					buildUi();
				}
			});
			return;
		}

		setBorder(new EmptyBorder(5, 0, 3, 0));
		add(new JLabel(treeItem.getName()));
	}
}
