/*
 * Vertical list of upload rows that mirrors the upload model. On each model change it destroys all
 * rows and builds one UploadPanel per media entry, with alternating backgrounds and actions from
 * the component's factory. Rebuilds run on the Swing event thread, and destroy unregisters the
 * view from the model.
 */
package com.quatetix.mscope.uploadtool.view.upload;

import viewer.display.UploadComponent;
import viewer.display.UploadItem;
import viewer.display.UploadModel;
import viewer.display.Theme;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.component.media.data.MediaBox;
import com.quatetix.mscope.commonviewer.component.media.data.MediaItem;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class UploadView extends JPanel implements Destroyable {

	private final UploadComponent uploadComponent;
	private final ActionSetFactory actionSetFactory;

	private final List<UploadPanel> panels;

	public UploadView(UploadComponent uploadComponent) {
		this.uploadComponent = uploadComponent;
		actionSetFactory = this.uploadComponent.getActionSetFactory();
		this.uploadComponent.getUploadModel().addListener(uploadModelObserver);
		panels = new ArrayList<UploadPanel>();
		buildView();
	}

	@Override
	public void destroy() {
		uploadComponent.getUploadModel().removeListener(uploadModelObserver);
		uploadModelObserver = null;

		removeAll();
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

		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		setBackground(Theme.LIST_BACKGROUND);
		setAlignmentX(Component.CENTER_ALIGNMENT);
		rebuildPanels();
    }

	/**
	 * The field initializer runs before the constructor body, so this listener exists when the
	 * constructor registers it.
	 */
	private UploadModel.Listener uploadModelObserver = new UploadModel.Listener() {
		@Override
		public void onChanged(ModelEvent2 event) {
			// Events that arrive off the event thread are re-posted; the later call rebuilds from
			// the model's state at that time.
			if (!SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						onChanged(event);
					}
				});
				return;
			}

			rebuildPanels();
		}
	};

	private void rebuildPanels() {
		// removeAll only detaches components; destroyPanels also unregisters each old row from its
		// item model so it stops receiving events.
		removeAll();
		destroyPanels();

		// Counting from 1, the first row gets the odd background, the second the even one, and so
		// on.
		int index = 1;
		for (MediaBox item : uploadComponent.getUploadModel().getMediaList()) {
			// Each media entry is cast to MediaItem to find its upload item in the registry.
			UploadItem uploadItem = uploadComponent.getItemRegistry().getItem((MediaItem) item);
			UploadPanel p = new UploadPanel(index % 2 == 0 ? Theme.EVEN_ROW_BACKGROUND : Theme.ODD_ROW_BACKGROUND, new UploadItemModel(uploadItem),
					actionSetFactory.createActions(uploadItem.getContext()));
			add(p);
			panels.add(p);
			index++;
		}

		revalidate();
		repaint();
	}

	private void destroyPanels() {
		for (UploadPanel p : panels) {
			p.destroy();
		}
		panels.clear();
	}
}
