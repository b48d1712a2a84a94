/*
 * Top-level upload status panel: a header above a scrolling list of upload rows. It is built on
 * the Swing event thread, and destroy tears down both children.
 */
package com.quatetix.mscope.uploadtool.view.upload;

import viewer.display.UploadComponent;
import viewer.display.Theme;

import com.quatetix.mscope.common.Destroyable;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class UploadStatusView extends JPanel implements Destroyable {

	private final UploadComponent uploadComponent;
	private UploadView uploadView;
	
	UploadHeaderView headerView;

	public UploadStatusView(UploadComponent uploadComponent) {
		this.uploadComponent = uploadComponent;
		buildView();
	}

	private void buildView() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					buildView();
				}
			});
			return;
		}

		setLayout(new BorderLayout());
		setBackground(Theme.VIEW_BACKGROUND);

		// Add header
		headerView = new UploadHeaderView();
		
		// Add item view
		JScrollPane scrollPane = new JScrollPane();

		uploadView = new UploadView(uploadComponent);
		scrollPane.setViewportView(uploadView);
		// Arrow or wheel steps and block steps both scroll by 47 pixels.
		scrollPane.getVerticalScrollBar().setUnitIncrement(47);
		scrollPane.getVerticalScrollBar().setBlockIncrement(47);

		// Add both to upload status panel
		add(headerView, BorderLayout.NORTH);

		add(scrollPane, BorderLayout.CENTER);
	}

	@Override
	public void destroy() {
		// Children are destroyed before removeAll so the upload view and its rows drop their model
		// listeners.
		uploadView.destroy();
		headerView.destroy();
		removeAll();
	}
}
