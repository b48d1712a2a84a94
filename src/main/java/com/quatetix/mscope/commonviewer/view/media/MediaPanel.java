/*
 * Shows one media box as a horizontal row with four columns: thumbnail, status icon with shortened
 * name, formatted file size, and last-modified date. The constructor registers listeners on the
 * selection context and on the media box. Selection events recolour the row, and box events
 * refresh the status icon; both are rerouted onto the Swing event thread. The owner sets the
 * stripe colour through setHighlighted and must call destroy to detach both listeners.
 */
package com.quatetix.mscope.commonviewer.view.media;

import viewer.display.AppContext;
import viewer.display.MediaModel;
import viewer.display.Palette;
import viewer.display.PanelAction;
import viewer.display.PanelMouseListener;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageLoader;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.component.media.data.MediaBox;
import com.quatetix.mscope.commonviewer.component.media.data.MediaStatusType;
import com.quatetix.mscope.commonviewer.view.ViewDimensions;
import com.quatetix.mscope.commonviewer.view.layout.LayoutPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MediaPanel extends JPanel implements Destroyable {
	/**
	 * Background used while the selection context reports this panel's box as selected; it
	 * replaces the stripe colour only until deselection.
	 */
	public static final Color SELECTED_COLOR = new Color(80, 180, 254);

	private final MediaBox mediaBox;
	private final AppContext selectionModel;
	/**
	 * Colour restored on deselection; setHighlighted overwrites it, so the stripe survives
	 * select/deselect cycles.
	 */
	private Color defaultColor;
	private final MediaModel mediaModel;
	private PanelAction action;
	/**
	 * Holds the status label so later box events can change its icon; it is assigned only once
	 * buildUi has run.
	 */
	private MediaLabel iconLabel;

	public MediaPanel(MediaBox mediaBox, AppContext selectionModel, MediaModel mediaModel, PanelAction action) {
		this.mediaBox = mediaBox;
		this.selectionModel = selectionModel;
		// Listeners are registered before the UI exists, so when construction happens off the
		// event thread an event can arrive before buildUi has run.
		this.selectionModel.addListener(mediaSelectionObserver);
		this.mediaModel = mediaModel;
		this.action = action;
		this.mediaBox.addListener(mediaBoxObserver);
		this.defaultColor = Palette.DEFAULT_COLOR;
		buildUi();
	}

	private void buildUi() {
		// Off the event thread the whole build is queued with invokeLater and the constructor
		// returns before any child component exists.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run() {
					buildUi();
				}
			});
			return;
		}
		this.setLayout(new BorderLayout());
		JPanel verticalPanel = new JPanel();
		verticalPanel.setOpaque(false);
		verticalPanel.setLayout(new BoxLayout(verticalPanel, BoxLayout.LINE_AXIS));

		// build the sub components
		MediaLabel image = new MediaLabel(mediaBox, "", true);
		// Only the name label gets this listener; the thumbnail, size and date labels rely on the
		// separate listener added to the panel itself below.
		PanelMouseListener mml = new PanelMouseListener(mediaBox, this.selectionModel, this.mediaModel, action);
		
		// Names longer than 20 characters are cut to 16 characters plus three dots; the untouched
		// file name stays in the tooltip.
		MediaLabel name = new MediaLabel(mediaBox, ellipsize(mediaBox.getName(), 20), false);
		name.addMouseListener(mml);
		
		name.setToolTipText(mediaBox.getFile().getName());
		MediaLabel status = new MediaLabel(mediaBox, "", false);
		this.iconLabel = status;

		String size = TextUtils.formatFileSize(mediaBox.getSize());
		MediaLabel fileSize = new MediaLabel(mediaBox, size, false);
		Date lastModifiedDate = new Date(mediaBox.getFile().lastModified());
		String d = DateFormat.getDateInstance().format(lastModifiedDate);
		MediaLabel date = new MediaLabel(mediaBox, d, false);
		
		image.setIcon(new ImageIcon(this.mediaBox.getThumbnail()));
		// Initial colour comes from the box status and lasts only until setHighlighted or a
		// selection event sets another one.
		this.setBackground(mediaBox.getStatus().getColor());

		this.addMouseListener(new PanelMouseListener(mediaBox, selectionModel, mediaModel, action));


		// Each column wrapper gets the panel's minimum height plus 5, which comes from
		// ViewDimensions.MIN_SIZE through the override below.
		LayoutPanel imageW = new LayoutPanel(138, this.getMinimumSize().height + 5, BoxLayout.LINE_AXIS);
		imageW.setOpaque(false);
		imageW.add(image);
		imageW.add(Box.createRigidArea(new Dimension(10,0)));
		imageW.setBorder(new PanelBorder());
		LayoutPanel nameW = new LayoutPanel(150, this.getMinimumSize().height + 5, BoxLayout.LINE_AXIS);
		nameW.add(status);
		nameW.add(Box.createRigidArea(new Dimension(4,0)));
		nameW.add(name);
		nameW.setBorder(new PanelBorder());
		nameW.setOpaque(false);
		LayoutPanel sizeW = new LayoutPanel(128, this.getMinimumSize().height + 5, BoxLayout.LINE_AXIS);
		sizeW.add(fileSize);
		sizeW.setBorder(new PanelBorder());
		sizeW.setOpaque(false);
		LayoutPanel dateW = new LayoutPanel(128, this.getMinimumSize().height + 5, BoxLayout.LINE_AXIS);
		dateW.add(date);
		dateW.setOpaque(false);

		verticalPanel.add(Box.createRigidArea(ViewDimensions.SPACER_TOP));
		verticalPanel.add(imageW);
		verticalPanel.add(Box.createRigidArea(ViewDimensions.SPACER));
		verticalPanel.add(nameW);
		verticalPanel.add(Box.createRigidArea(ViewDimensions.SPACER));
		verticalPanel.add(sizeW);
		verticalPanel.add(Box.createRigidArea(ViewDimensions.SPACER));
		verticalPanel.add(dateW);

		this.add(verticalPanel, BorderLayout.CENTER);
		this.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Runs after iconLabel is assigned, so a box that is already uploaded shows its check mark
		// straight away.
		updateStatusIcon();
	}

	/**
	 * Sets both the current background and the colour that updateBackground falls back to, so a
	 * later deselection keeps this stripe.
	 */
	public void setHighlighted(boolean isHiglighted) {
		if (isHiglighted) {
			this.setBackground(Palette.HIGHLIGHT_COLOR);
			this.setDefaultColor(Palette.HIGHLIGHT_COLOR);
		} else {
			this.setBackground(Palette.PLAIN_COLOR);
			this.setDefaultColor(Palette.PLAIN_COLOR);
		}
	}

	MediaBox getMediaBox() {
		return mediaBox;
	}

	/**
	 * The minimum and preferred sizes both return MIN_SIZE, so the layout gives every row that
	 * size unless stretched towards MAX_SIZE.
	 */
	@Override
	public Dimension getMinimumSize() {
		return ViewDimensions.MIN_SIZE;
	}

	@Override
	public Dimension getMaximumSize() {
		return ViewDimensions.MAX_SIZE;
	}

	@Override
	public Dimension getPreferredSize() {
		return ViewDimensions.MIN_SIZE;
	}

	/**
	 * Any media box event, whatever its kind, only triggers a status icon refresh on the event
	 * thread.
	 */
	private MediaBox.MediaBoxListener mediaBoxObserver = new MediaBox.MediaBoxListener() {

		@Override
		public void onMediaBoxEvent(final ModelEvent2 event) {
			if (!SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeLater(new Runnable(){
					@Override
					public void run() {
						onMediaBoxEvent(event);
					}
				});
				return;
			}
			updateStatusIcon();
		}

	};

	private void updateStatusIcon() {
		// Only the UPLOADED status changes the icon; other statuses leave whatever icon is already
		// shown.
		if (mediaBox.getStatus() == MediaStatusType.UPLOADED) {
			this.iconLabel.setIcon(new ImageIcon(ImageLoader.load("images/check.png")));
		}
	}

	/**
	 * Any selection event makes every panel re-query whether its own box is selected, not only the
	 * panel that changed.
	 */
	private AppContext.SelectionListener mediaSelectionObserver = new AppContext.SelectionListener() {
		@Override
		public void onSelectionEvent(final ModelEvent2 event) {
			if (!SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						onSelectionEvent(event);
					}
				});
				return;
			}
			updateBackground();
		}
	};

	private void updateBackground() {
		this.setBackground(this.selectionModel.isSelected(mediaBox) ? SELECTED_COLOR : defaultColor);
	}

	/**
	 * After this call the panel no longer reacts to selection or box events; the nulled fields
	 * stop it from registering again.
	 */
	@Override
	public void destroy() {
		selectionModel.removeListener(mediaSelectionObserver);
		mediaSelectionObserver = null;
		mediaBox.removeListener(mediaBoxObserver);
		mediaBoxObserver = null;
	}

	public void setDefaultColor(Color defaultColor) {
		this.defaultColor = defaultColor;
	}

	/**
	 * Assumes mediaName is not null; names no longer than maxLen come back unchanged.
	 */
	private String ellipsize(String mediaName, int maxLen) {
		String str;
		if (mediaName.length() > maxLen) {
			char[] chars = mediaName.toCharArray();
			// Overwrites indices maxLen-4 through maxLen; index maxLen exists because the name is
			// longer than maxLen.
			for (int i = maxLen - 4; i <= maxLen; i++) {
				chars[i] = '.';
			}
			str = new String(chars);
			// Trace with maxLen 20 and a 25-character name: indices 16 to 20 become dots, and the
			// cut to 19 characters keeps 16 original characters plus three dots.
			return str.substring(0, maxLen-1);
		} else {
			return mediaName;
		}
	}
}
