package com.quatetix.mscope.common.mediaset;

/**
 * The keys of the properties of media set items.
 */
public final class MediaSetKeys {

	/** The number of media in an item (an Integer). */
	public static final MediaSetPropertyKey ITEM_COUNT = new MediaSetPropertyKey("mediaset.itemCount");

	/** Whether the item is shown highlighted (a Boolean). */
	public static final MediaSetPropertyKey HIGHLIGHTED = new MediaSetPropertyKey("mediaset.highlighted");

	private MediaSetKeys() {
	}
}
