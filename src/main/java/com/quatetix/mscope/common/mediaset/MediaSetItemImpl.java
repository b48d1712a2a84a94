package com.quatetix.mscope.common.mediaset;

import viewer.display.AnnotationLayer;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A media set item for a single media, or a stack of media (its frames, numbered from 1), ordered by title, then URL.
 */
public class MediaSetItemImpl implements MediaSetItem {

	private final AnnotationLayer layer;
	private final URL url;
	private final String title;
	private final String label;
	private final boolean changed;
	private final List<MediaSetItem> frames;
	private final int frameIndex;

	public MediaSetItemImpl(final AnnotationLayer layer, final URL url, final String title, final String label,
			final boolean changed) {
		this(layer, url, title, label, changed, Collections.<MediaSetItem>emptyList(), 0);
	}

	/**
	 * A stack of the given media, in order, shown by the URL of the first.
	 */
	public MediaSetItemImpl(final AnnotationLayer layer, final String title, final List<MediaSetItem> media) {
		this(layer, media.get(0).getUrl(), title, title, false, new ArrayList<MediaSetItem>(), 0);
		for (final MediaSetItem item : media) {
			frames.add(new MediaSetItemImpl(item.getLayer(), item.getUrl(), item.getTitle(), item.getLabel(),
					item.hasChanged(), Collections.<MediaSetItem>emptyList(), frames.size() + 1));
		}
	}

	private MediaSetItemImpl(final AnnotationLayer layer, final URL url, final String title, final String label,
			final boolean changed, final List<MediaSetItem> frames, final int frameIndex) {
		this.layer = layer;
		this.url = url;
		this.title = title;
		this.label = label;
		this.changed = changed;
		this.frames = frames;
		this.frameIndex = frameIndex;
	}

	@Override
	public AnnotationLayer getLayer() {
		return layer;
	}

	@Override
	public boolean isComposite() {
		return !frames.isEmpty();
	}

	@Override
	public Iterable<MediaSetItem> getChildren() {
		return frames;
	}

	@Override
	public int getCount() {
		return frames.size();
	}

	@Override
	public int getFrameIndex() {
		return frameIndex;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public URL getUrl() {
		return url;
	}

	/**
	 * An item has only its item count (0 for a single media).
	 */
	@Override
	public MediaSetProperty getProperty(final MediaSetPropertyKey key) {
		return MediaSetKeys.ITEM_COUNT.equals(key) ? new MediaSetProperty(key, getCount()) : null;
	}

	/**
	 * 0 when this item shows the given media, so that it sorts first among the entries linking to it; 1 otherwise.
	 */
	@Override
	public Integer getSortKey(final MediaIdentifier reference) {
		return reference != null && layer != null && reference.equals(layer.getMediaIdentifier()) ? 0 : 1;
	}

	@Override
	public boolean hasChanged() {
		return changed;
	}

	@Override
	public int compareTo(final MediaSetItem o) {
		if (o == this) {
			return 0;
		}
		if (o == NONE) {
			return 1;
		}
		int c = compare(title, o.getTitle());
		if (c == 0) {
			c = compare(url != null ? url.toExternalForm() : null, o.getUrl() != null ? o.getUrl().toExternalForm() : null);
		}
		if (c == 0) {
			c = compare(label, o.getLabel());
		}
		return c;
	}

	private static int compare(final String a, final String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}

	/**
	 * Equal to an item of the same title, label and URL (the same entry read again).
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MediaSetItemImpl)) {
			return false;
		}
		return compareTo((MediaSetItemImpl) o) == 0;
	}

	@Override
	public int hashCode() {
		int h = title != null ? title.hashCode() : 0;
		h = 31 * h + (label != null ? label.hashCode() : 0);
		return 31 * h + (url != null ? url.toExternalForm().hashCode() : 0);
	}

	@Override
	public String toString() {
		return "MediaSetItem{" + title + ", " + url + "}";
	}
}
