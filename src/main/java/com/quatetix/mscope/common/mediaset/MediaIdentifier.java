package com.quatetix.mscope.common.mediaset;

/**
 * Identifies a media (a slide, an image) across media sets; compared, hashed and ordered by its id.
 */
public class MediaIdentifier implements Comparable<MediaIdentifier> {

	/** No media. {@link #EMPTY} and {@link #DEFAULT} are the same object, so identity checks agree. */
	public static final MediaIdentifier NONE = new MediaIdentifier("");

	public static final MediaIdentifier EMPTY = NONE;

	public static final MediaIdentifier DEFAULT = NONE;

	private final String id;

	public MediaIdentifier(final String id) {
		if (id == null) {
			throw new IllegalArgumentException("A media identifier needs an id");
		}
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * The identifier as it is written to messages and read back by parsing.
	 */
	public String asString() {
		return id;
	}

	@Override
	public int compareTo(final MediaIdentifier o) {
		return id.compareTo(o.id);
	}

	@Override
	public boolean equals(final Object o) {
		return this == o || (o instanceof MediaIdentifier && id.equals(((MediaIdentifier) o).id));
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
