/*
 * Lists the media boxes of the component's model as a vertical stack of striped MediaPanel rows
 * and rebuilds the list on the event thread whenever the model reports a change. Panels are cached
 * by absolute file path and reused across refreshes. A refresh keeps the current rows when the new
 * box sequence only extends the old one, and otherwise lays them out again. A change of directory,
 * or an empty model, destroys all cached panels. Resizes of the child panels are forwarded as a
 * property change.
 */
package com.quatetix.mscope.commonviewer.view.media;

import viewer.display.MediaComponent;
import viewer.display.MediaModel;
import viewer.display.Palette;
import viewer.display.Pair;
import viewer.display.PanelAction;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.component.media.data.MediaBox;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MediaView extends JPanel implements MediaModel.Listener, Destroyable, ComponentListener {

	private final MediaComponent mediaComponent;
	/**
	 * Cache of created panels keyed by absolute file path; the linked map keeps creation order,
	 * and entries persist until clearPanels destroys them.
	 */
	private final HashMap<String, MediaPanel> panels;
	/**
	 * Boxes whose panels are currently added as children, in display order; matchExistingBoxes
	 * compares this list with the model's new order.
	 */
	private final List<MediaBox> existingMediaBoxPanels = new LinkedList<MediaBox>();
	private File lastDirectory = null;
	private PanelAction action;

	public MediaView(MediaComponent mediaComponent, PanelAction action) {
		panels = new LinkedHashMap<String, MediaPanel>();
		this.mediaComponent =  mediaComponent;
		this.action = action;
		mediaComponent.getModel().addListener(this);
		setupLayout();
	}

	@Override
	public void onModelEvent(ModelEvent2 event) {
		EdtExecutor.runOnEdt(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

	public void setupLayout() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run() {
					setupLayout();
				}
			});
			return;
		}
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		setBackground(Palette.DEFAULT_COLOR);
	}

	@Override
	public void destroy() {
		mediaComponent.getModel().removeListener(this);
		clearPanels();
	}

	private void refresh() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run() {
					refresh();
				}
			});
			return;
		}

		// The pair holds the current directory first and the boxes shown for it second.
		Pair<File, Iterable<MediaBox>> state = mediaComponent.getModel().getState();

		if (CollectionUtils.isEmpty(state.second)) {
			clearPanels();
		} else {
			// A different directory discards the cached panels, so a path seen again is rebuilt
			// with a fresh panel.
			if (isDirectoryChanged(state.first)) {
				clearPanels();
			}
			// Only boxes past the unchanged prefix are appended, or all of them when the order
			// differs.
			addPanels(matchExistingBoxes(state.second));
		}
		revalidate();
		repaint();
	}

	/**
	 * Remembers the given directory and tells whether it differs from the
	 * previous one; also true while no panels exist.
	 */
	private boolean isDirectoryChanged(File dir) {
		// With no cached panels this returns true without recording dir, so lastDirectory still
		// holds the value from the last call made while panels existed.
		if (!panels.values().iterator().hasNext()) {
			return true;
		}
		// equalsSafe tests equality, so this flag really means "unchanged" and is inverted on
		// return.
		boolean changed = ObjectUtils.equalsSafe(lastDirectory, dir);
		lastDirectory = dir;
		return !changed;
	}

	/**
	 * Walks the shown boxes against the new sequence by identity. With shown [A, B] and new [A, B,
	 * C], the returned iterator stands at C. With new [B, A], the children are removed and a fresh
	 * iterator over all boxes is returned.
	 */
	private Iterator<MediaBox> matchExistingBoxes(Iterable<MediaBox> mediaBoxes) {
		Iterator<MediaBox> iterator = mediaBoxes.iterator();
		Iterator<MediaBox> existingIterator = existingMediaBoxPanels.iterator();

		while (existingIterator.hasNext()) {
			MediaBox next = existingIterator.next();
			if (!iterator.hasNext() || next != iterator.next()) {
				// Existing model objects have changed location
				// Reset the panel, and return all the boxes
				existingMediaBoxPanels.clear();
				// Only the child components go; the cached panels stay in the map and addPanels
				// re-adds them.
				removeAll();
				return mediaBoxes.iterator();
			}
		}
		return iterator;
	}

	private void addPanels(Iterator<MediaBox> i) {
		// Alternation is tied to the absolute row position: starting from 0 rows, count begins at
		// 1, so row 0 stays plain and row 1 is highlighted; starting from 3 rows, count is 0, so
		// row 3 is highlighted.
		int count = (existingMediaBoxPanels.size() + 1) % 2;
		while (i.hasNext()) {
			MediaBox mediaBox = i.next();
			// A cached panel is reused but its highlight is set again, because its position may
			// have changed.
			MediaPanel panel = panels.get(mediaBox.getFile().getAbsolutePath());
			if (panel == null) {
				panel = new MediaPanel(mediaBox, this.mediaComponent.getSelection(),
						this.mediaComponent.getModel(), action);
				// The view listens for resizes of each new panel and relays them in
				// componentResized.
				panel.addComponentListener(this);;
				panels.put(mediaBox.getFile().getAbsolutePath(), panel);
			}
			add(panel);
			panel.setHighlighted(count % 2 == 0);
			count++;
			existingMediaBoxPanels.add(mediaBox);
		}
	}

	/**
	 * Destroying every cached panel detaches their listeners from the selection context and from
	 * their boxes before the map is emptied.
	 */
	private void clearPanels() {
		existingMediaBoxPanels.clear();
		removeAll();
		for (MediaPanel panel : panels.values()) {
			panel.removeComponentListener(this);
			panel.destroy();
		}
		panels.clear();
	}

	@Override
	public void componentResized(ComponentEvent event) {
		// The resized panel is sent as the new value with a null old value, which makes the event
		// fire on each resize.
		firePropertyChange("lastChildChange", null, event.getSource());
	}

	@Override
	public void componentMoved(ComponentEvent event) {

	}

	@Override
	public void componentShown(ComponentEvent event) {

	}

	@Override
	public void componentHidden(ComponentEvent event) {

	}
}
