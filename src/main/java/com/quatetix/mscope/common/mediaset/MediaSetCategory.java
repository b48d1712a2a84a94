package com.quatetix.mscope.common.mediaset;

/**
 * A category by which the items of a media set are grouped in the media set views.
 */
public interface MediaSetCategory {

	/** No category: neither shown nor expandable. */
	MediaSetCategory NONE = new MediaSetCategory() {
		@Override
		public boolean isVisible() {
			return false;
		}

		@Override
		public boolean isExpandable() {
			return false;
		}

		@Override
		public String toString() {
			return "MediaSetCategory.NONE";
		}
	};

	/** Whether the category is shown in the media set views. */
	boolean isVisible();

	/** Whether the category's group can be expanded and collapsed. */
	boolean isExpandable();
}
