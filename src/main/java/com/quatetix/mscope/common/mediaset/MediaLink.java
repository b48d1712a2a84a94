package com.quatetix.mscope.common.mediaset;

/**
 * A link from one media to another, with the media set entries that make it up and the media related to it.
 */
public interface MediaLink {

	MediaIdentifier getSource();

	MediaIdentifier getTarget();

	Iterable<MediaIdentifier> getRelatedMedia();

	Iterable<MediaSetItem> getEntries();

	String getLabel();
}
