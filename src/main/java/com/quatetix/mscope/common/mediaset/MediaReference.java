/*
 * Gives media references an identity made only of the global media reference: equals accepts any
 * DisplayRequest with an equal reference, and hashCode and ordering use that reference too, so
 * they need it to be non-null. These methods are final, so subclasses cannot change that identity.
 */
package com.quatetix.mscope.common.mediaset;

import viewer.display.DisplayRequest;

import com.quatetix.mscope.common.util.ObjectUtils;

/**
 * Base class for a reference to a media, compared and hashed by its global reference.
 */
public abstract class MediaReference implements DisplayRequest {

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof DisplayRequest == false) {
			return false;
		}
		DisplayRequest that = (DisplayRequest) o;
		return ObjectUtils.equalsSafe(getMediaGlobalReference(), that.getMediaGlobalReference());
	}

	@Override
	public final int hashCode() {
		return getMediaGlobalReference().hashCode();
	}

	public final int compareReference(final DisplayRequest o) {
		return getMediaGlobalReference().compareTo(o.getMediaGlobalReference());
	}

	@Override
	public String toString() {
		return "MediaReference{" +
				"mediaGlobalReference='" + getMediaGlobalReference() + '\'' +
				'}';
	}

	@Override
	public int compareTo(Object o) {
		return compareReference((DisplayRequest) o);
	}
}
