/*
 * Shows the model's current image as one centred label in a Swing panel sized exactly to that
 * image. The constructor sets the layout on the event dispatch thread, then registers the panel as
 * a listener on the model. Each CHANGED event reloads the image. The panel is rebuilt only when
 * the model returns a different image object.
 */
package com.quatetix.mscope.viewer.component.subimages.overlay.view.swing;

import viewer.display.SubImageView;

import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;
import com.quatetix.mscope.commonviewer.common.view.ModelEventHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SubImageOverlayView extends JPanel
		implements ModelEventHandler {

	private final SubImageView model;
	
	/**
	 * Holds the image now shown, or null. refreshImage compares against it to decide whether a
	 * rebuild is needed.
	 */
	private Image image;

	public SubImageOverlayView(SubImageView model) {
		this.model = model;

		initLayout();

		model.addListener(this);
	}

	@Override
	public void modelChanged(ModelEvent2 event) {
		if ( event.matches(NewModelChangeEventType.CHANGED) ) {
			refreshImage();
		}
	}

	private void initLayout() {
		// Called off the event dispatch thread, the layout work is posted to it and this call
		// returns at once.
		if ( !SwingUtilities.isEventDispatchThread() ) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					initLayout();
				}
			});
			return;
		}
		setLayout(new BorderLayout());

		refreshImage();
	}

	private void refreshImage() {
		Image newImage = model.getImage();
		// The comparison is by identity, so returning the same image object skips the rebuild
		// entirely.
		if ( newImage == image ) {
			return;
		}

		removeAll();
		this.image = newImage;

		// A null image leaves the panel empty and keeps whatever sizes were set for the last
		// image.
		if ( image != null ) {
			ImageIcon imageIcon = new ImageIcon(image);
			add(new JLabel(imageIcon), BorderLayout.CENTER);

			Dimension size = new Dimension(imageIcon.getIconWidth(), imageIcon.getIconHeight());
			setPreferredSize(size);
            setMinimumSize(size);
            setMaximumSize(size);
		}
		revalidate();
	}
}
