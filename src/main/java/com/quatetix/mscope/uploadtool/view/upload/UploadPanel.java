/*
 * Draws one upload row: thumbnail, name, status with a coloured dot and warning icon, a progress
 * bar with ETA and elapsed time, and resume/cancel buttons wired to the given action set. The row
 * subscribes to its item model, and each model event rewrites every label through refresh. When
 * called off the Swing event thread, buildLayout and refresh re-post themselves to it, so widgets
 * are only touched there. destroy only detaches the row from the model.
 */
package com.quatetix.mscope.uploadtool.view.upload;

import viewer.display.ImageUtils;
import viewer.display.Messages;
import viewer.display.Theme;
import viewer.display.ItemMouseListener;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.common.view.ModelEventHandler;
import com.quatetix.mscope.commonviewer.view.CirclePanel;
import com.quatetix.mscope.commonviewer.view.EhpButton;
import com.quatetix.mscope.commonviewer.view.SimpleActionButton;
import com.quatetix.mscope.commonviewer.view.ViewDimensions;
import com.quatetix.mscope.commonviewer.view.layout.LayoutPanel;
import com.quatetix.mscope.commonviewer.view.media.CellBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class UploadPanel extends JPanel implements Destroyable, ModelEventHandler {
	/**
	 * Despite its name, this model drives the whole row: text, button states, colour and progress
	 * all come from it.
	 */
	private UploadItemModel buttonModel;

	private JLabel thumbnailLabel;
	private JLabel nameLabel;
	private JLabel statusLabel;
	private JLabel messageLabel;
	private JLabel etaLabel;
	private JLabel elapsed;
	private JProgressBar progressBar;
	private CirclePanel circlePanel;
	private EhpButton resumeButton;
	private EhpButton cancelButton;

	private final EtsLayer actions;

	/**
	 * Row background; UploadView alternates it between even and odd rows.
	 */
	private Color color;

	public UploadPanel(Color color, UploadItemModel buttonModel, EtsLayer actions) {
		this.buttonModel = buttonModel;
		this.color = color;
		this.actions = actions;
		// Registered before the layout is built, so later model changes call refresh; destroy
		// removes this registration.
		buttonModel.addListener(this);
		buildLayout();
	}

	private void buildLayout() {
		// When built off the event thread, the whole layout is deferred there, and the constructor
		// returns before any widget exists.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					buildLayout();
				}
			});
			return;
		}

		FlowLayout layout = new FlowLayout();
		layout.setAlignment(FlowLayout.LEFT);
		this.setLayout(layout);

		// Fixed-width cells (138, 200, 146, 160 and 250 pixels) give every row the same column
		// positions, so rows line up with each other.
		LayoutPanel imagePanel = new LayoutPanel(138, UploadRowSize.PREFERRED.height, 2);

		imagePanel.setBorder(new CellBorder());
		LayoutPanel namePanel = new LayoutPanel(200, UploadRowSize.PREFERRED.height, 2);
		namePanel.setBorder(new CellBorder());

		LayoutPanel imageHolder = new LayoutPanel(14, 14, 2);

		LayoutPanel statusPanel = new LayoutPanel(146, UploadRowSize.PREFERRED.height, 2);
		statusPanel.setBorder(new CellBorder());

		LayoutPanel messagePanel = new LayoutPanel(160, UploadRowSize.PREFERRED.height, 2);
		messagePanel.setBorder(new CellBorder());

		LayoutPanel buttonPanel = new LayoutPanel(250, UploadRowSize.PREFERRED.height, 2);

		LayoutPanel prog = new LayoutPanel(146, 70, BoxLayout.PAGE_AXIS);

		nameLabel = new JLabel();
		thumbnailLabel = new JLabel();

		statusLabel = new JLabel();
		messageLabel = new JLabel();
		messageLabel.setAlignmentY(Component.CENTER_ALIGNMENT);

		etaLabel = new JLabel();
		etaLabel.setAlignmentY(Component.CENTER_ALIGNMENT);

		circlePanel = new CirclePanel(buttonModel.getStatusColor());

		elapsed = new JLabel();
		elapsed.setAlignmentY(Component.CENTER_ALIGNMENT);

		resumeButton = new SimpleActionButton(actions.getResumeAction());
		// These are only the first labels; refresh replaces them from the model, for example
		// turning cancel into clear for uploaded items.
		resumeButton.setText(Messages.get("upload.status.panel.button.resume"));
		resumeButton.setBorder(Theme.BUTTON_BORDER);

		cancelButton = new SimpleActionButton(actions.getCancelAction());
		cancelButton.setText(Messages.get("upload.status.panel.button.cancel"));
		cancelButton.setBorder(Theme.BUTTON_BORDER);

		progressBar = new JProgressBar();
		// Range is 0 to 100; refresh sets the value straight from the model's progress.
		progressBar.setMaximum(100);
		progressBar.setMinimum(0);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		progressBar.setAlignmentY(Component.CENTER_ALIGNMENT);

		imagePanel.add(thumbnailLabel);
		imagePanel.add(Box.createRigidArea(new Dimension(10, 0)));
		namePanel.add(nameLabel);
		statusPanel.add(statusLabel);

		imageHolder.add(circlePanel);
		statusPanel.add(Box.createRigidArea(new Dimension(2, 0)));
		statusPanel.add(imageHolder);
		statusPanel.add(messageLabel);

		// Clicks on the message label go to ItemMouseListener for this item's media. refresh shows
		// the warning icon and hand cursor only when the media has a message.
		messageLabel.addMouseListener(new ItemMouseListener(this, buttonModel.getItem().getMedia()));

		prog.add(progressBar);
		prog.add(etaLabel);
		prog.add(elapsed);

		messagePanel.add(prog);
		buttonPanel.add(resumeButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		buttonPanel.add(cancelButton);

		this.add(Box.createRigidArea(ViewDimensions.LEFT_MARGIN));
		this.add(imagePanel);
		this.add(namePanel);
		this.add(statusPanel);
		this.add(messagePanel);
		this.add(buttonPanel);

		// Minimum and preferred size are equal, so in UploadView's vertical BoxLayout the row
		// keeps that size and can only grow up to MAXIMUM.
		this.setMinimumSize(UploadRowSize.PREFERRED);
		this.setPreferredSize(UploadRowSize.PREFERRED);
		this.setMaximumSize(UploadRowSize.MAXIMUM);
		this.setBackground(this.color);

		// Fills in every value once, so the row is correct before the first model event.
		this.refresh();
    }

	@Override
	public void destroy() {
		buttonModel.removeListener(this);
    }

	@Override
	public void modelChanged(ModelEvent2 event) {
		refresh();
	}

	private void refresh() {
		// Model events can arrive on any thread, so the update is re-posted to the event thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
			return;
		}

		// Long names are cut to fit the cell; the tooltip still shows the full name.
		nameLabel.setText(abbreviate(buttonModel.getName(), 35));
		nameLabel.setToolTipText(buttonModel.getName());
		thumbnailLabel.setIcon(buttonModel.getThumbnail());
		thumbnailLabel.setText("");

		statusLabel.setText(Messages.get(buttonModel.getStatusText()));

		etaLabel.setText(Messages.get("upload.status.eta", buttonModel.getEtaText()));
		elapsed.setText(Messages.get("upload.status.elapsed", buttonModel.getElapsedText()));

		if (!TextUtils.isEmpty(buttonModel.getItem().getMedia().getMessage())) {
			messageLabel.setIcon(new ImageIcon(ImageUtils.loadImageOrPlaceholder("/images/warning_16x16.png", 16, 16)));
			messageLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		} else {
			messageLabel.setIcon(null);
		}

		circlePanel.setColor(buttonModel.getStatusColor());

		resumeButton.setEnabled(buttonModel.isResumable());
		cancelButton.setEnabled(buttonModel.isCancellable());

		resumeButton.setText(buttonModel.getResumeText());
		cancelButton.setText(buttonModel.getCancelText());

		progressBar.setValue(buttonModel.getProgress());
		// New texts and icons can change sizes, so the row is laid out again and repainted.
		invalidate();
		revalidate();
		repaint();
	}

	// Shortens names longer than maxWidth so they fit the name label, ending them with dots.
	private String abbreviate(String str, int maxWidth) {
		if (str.length() > maxWidth) {
			char[] sub = str.toCharArray();

			// With maxWidth 35, indices 31 to 35 become dots, then the first 34 characters are
			// kept, so any name longer than 35 becomes 31 characters plus three dots.
			int pos = maxWidth - 4;
			for (int i = pos; i <= maxWidth; i++) {
				sub[i] = '.';
			}

			return new String(sub).substring(0, maxWidth - 1);
		}
		return str;
	}
}
