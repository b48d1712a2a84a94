package com.quatetix.mscope.common.mediaset;

import viewer.display.AnnotationLayer;

import java.net.URL;
import java.util.Collections;

/**
 * A media set item for a single media (no stack), ordered by title, then URL.
 */
public class MediaSetItemImpl implements MediaSetItem {

	private final AnnotationLayer layer;
	private final URL url;
	private final String title;
	private final String label;
	private final boolean changed;

	public MediaSetItemImpl(final AnnotationLayer layer, final URL url, final String title, final String label,
			final boolean changed) {
		this.layer = layer;
		this.url = url;
		this.title = title;
		this.label = label;
		this.changed = changed;
	}

	@Override
	public AnnotationLayer getLayer() {
		return layer;
	}

	@Override
	public boolean isComposite() {
		return false;
	}

	@Override
	public Iterable<MediaSetItem> getChildren() {
		return Collections.emptyList();
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public int getFrameIndex() {
		return 0;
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
	 * A single media has only its item count (0).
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
