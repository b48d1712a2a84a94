package com.quatetix.mscope.common.mediaset;

import viewer.display.AnnotationLayer;

import java.net.URL;
import java.util.Collections;

/**
 * An entry of a media set as the viewer lists and opens it: the media, its title and label, the URL its
 * thumbnails are served from, and its properties. Items are ordered for display.
 */
public interface MediaSetItem extends MediaSet, Comparable<MediaSetItem> {

	/** No item. {@link #EMPTY} and {@link #UNKNOWN} are the same object, so identity checks agree. */
	MediaSetItem NONE = new MediaSetItem() {
		@Override
		public AnnotationLayer getLayer() {
			return AnnotationLayer.NONE;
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
			return "";
		}

		@Override
		public String getLabel() {
			return "";
		}

		@Override
		public URL getUrl() {
			return null;
		}

		@Override
		public MediaSetProperty getProperty(final MediaSetPropertyKey key) {
			return null;
		}

		@Override
		public Integer getSortKey(final MediaIdentifier reference) {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean hasChanged() {
			return false;
		}

		/** Sorts before every item. */
		@Override
		public int compareTo(final MediaSetItem o) {
			return o == this ? 0 : -1;
		}

		@Override
		public String toString() {
			return "MediaSetItem.NONE";
		}
	};

	MediaSetItem EMPTY = NONE;

	MediaSetItem UNKNOWN = NONE;

	String getTitle();

	/** The longer text shown with the item, such as its tooltip. */
	String getLabel();

	/** The URL of the media on the server; thumbnails are requested from it with a size parameter. */
	URL getUrl();

	/** The property of the given key, or null when the item has none. */
	MediaSetProperty getProperty(MediaSetPropertyKey key);

	/** Orders the item among the entries that link to the given media. */
	Integer getSortKey(MediaIdentifier reference);

	/** Whether the media was modified since it was last shown. */
	boolean hasChanged();
}
