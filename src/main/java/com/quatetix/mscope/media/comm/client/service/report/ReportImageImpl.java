/*
 * Immutable ReportImage value holding the three fields given to the constructor, with value
 * equality over all of them.
 */
package com.quatetix.mscope.media.comm.client.service.report;

import viewer.display.ImagePosition;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;

public class ReportImageImpl implements ReportImage {

	private final int id;
	private final MediaIdentifier globalMediaIdentifier;
	private final ImagePosition imagePosition;

	public ReportImageImpl(int id, MediaIdentifier globalMediaIdentifier, ImagePosition imagePosition) {
		this.id = id;
		this.globalMediaIdentifier = globalMediaIdentifier;
		this.imagePosition = imagePosition;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public MediaIdentifier getGlobalMediaIdentifier() {
		return globalMediaIdentifier;
	}

	@Override
	public ImagePosition getImagePosition() {
		return this.imagePosition;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The getClass comparison means a subclass instance is never equal to a ReportImageImpl,
		// which keeps equals symmetric.
		if (o == null || getClass() != o.getClass()) return false;

		ReportImageImpl that = (ReportImageImpl) o;

		if (id != that.id) return false;
		// Either field may be null; two nulls count as equal.
		if (globalMediaIdentifier != null ? !globalMediaIdentifier.equals(that.globalMediaIdentifier) : that.globalMediaIdentifier != null)
			return false;
		if (imagePosition != null ? !imagePosition.equals(that.imagePosition) : that.imagePosition != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Hashing on id alone stays consistent with equals, since equal objects always share an
		// id; images with the same id but different positions merely collide.
		return id;
	}

	@Override
	public String toString() {
		return "ReportImageImpl {" +
				"id: " + id +
				", globalMediaReference: '" + globalMediaIdentifier + '\'' +
				", imagePosition: " + imagePosition +
				'}';
	}
}
