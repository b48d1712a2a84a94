/*
 * Sidebar toggle for the slide description, enabled only while the displayed slide's render mode
 * has non-empty description text. A listener on the description calls notifyChanged on every
 * change so that the enabled state is read again, and destroy removes the listener before the base
 * cleanup. The static slideDescriptionItem is a plain toggle with the same key for callers that
 * have no description source.
 */
package com.quatetix.mscope.viewer.component.attributes;

import viewer.display.MediaSetListener;
import viewer.display.ObservableValue;
import viewer.display.PanelComponent;
import viewer.display.ToggleChoice;
import viewer.display.Messages;

import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

class SlideDescriptionSidebarItem extends ToggleChoice {
	private final ObservableValue<DisplayedSlideDescription> description;

	SlideDescriptionSidebarItem(final ObservableValue<DisplayedSlideDescription> description) {
		super(
			"slideDescription",
			Messages.get("attribute.mscope.media.description"),
			Messages.get("attribute.mscope.media.description")
		);
		this.description = description;
		// Field initializers run before the rest of the constructor body, so the listener is
		// already set here.
		description.addListener(listener);
	}

	@Override
	public void destroy() {
		// The finally block makes the base destroy run even if removing the listener throws.
		try {
			description.removeListener(listener);
			listener = null;
		} finally {
			super.destroy();
		}
	}

	@Override
	public boolean isEnabled() {
		// The current value is read on every call, so the result follows the latest description
		// without any cached state.
		return !TextUtils.isEmpty(description.getValue().getRenderMode().getDescription())
			&& super.isEnabled();
	}

	private MediaSetListener<DisplayedSlideDescription> listener = new MediaSetListener<DisplayedSlideDescription>() {
		@Override
		public void valueChanged(final ObservableValue<DisplayedSlideDescription> window, final DisplayedSlideDescription description) {
			notifyChanged();
		}
	};

	/**
	 * Created once when the class loads and shared by every placeholder component.
	 */
	public static final ToggleChoice slideDescriptionItem = new ToggleChoice(
		"slideDescription",
		Messages.get("attribute.mscope.media.description")
	);
}
