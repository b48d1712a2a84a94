package com.quatetix.mscope.common.mediaset;

import viewer.display.AnnotationLayer;

/**
 * A node of a media set: the media it shows, and, for a stack (serial sections, a frame series), the
 * frames it is made of.
 */
public interface MediaSet {

	/** Nothing; the same object as {@link MediaSetItem#NONE}. */
	MediaSet EMPTY = MediaSetItem.NONE;

	/** The media shown for this node. */
	AnnotationLayer getLayer();

	/** Whether this node is made of several frames (a stack). */
	boolean isComposite();

	/** The frames of a stack, in order; none for a single media. */
	Iterable<MediaSetItem> getChildren();

	/** The number of frames of a stack; 0 for a single media. */
	int getCount();

	/** The position of this frame within its stack; 0 for a single media. */
	int getFrameIndex();
}
