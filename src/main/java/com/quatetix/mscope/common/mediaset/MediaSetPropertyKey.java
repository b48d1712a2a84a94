package com.quatetix.mscope.common.mediaset;

/**
 * The key of a property of a media set item; its name also names the property's message format
 * ({@code <name>.format}).
 */
public class MediaSetPropertyKey {

	private final String name;

	public MediaSetPropertyKey(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(final Object o) {
		return this == o || (o instanceof MediaSetPropertyKey && name.equals(((MediaSetPropertyKey) o).name));
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
