package com.quatetix.mscope.common.mediaset;

/**
 * A property of a media set item: its key and value.
 */
public class MediaSetProperty {

	private final MediaSetPropertyKey key;
	private final Object value;

	public MediaSetProperty(final MediaSetPropertyKey key, final Object value) {
		this.key = key;
		this.value = value;
	}

	public MediaSetPropertyKey getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
