package com.quatetix.mscope.viewer.component;

import viewer.display.AnnotationLayer;

import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

/**
 * Receives what happens on an image display: the media shown changes, its slide is chosen and described, and the
 * display starts and stops showing it.
 */
public interface ComponentEventListener {

    /**
     * The display now shows the given media set item.
     *
     * @param item the item
     */
    void onMediaSetChanged(MediaSetItem item);

    /**
     * The display switched to the given slide (its description is not known yet).
     *
     * @param annotationLayer the slide
     */
    void onSlideChanged(AnnotationLayer annotationLayer);

    /**
     * The description (format, resolution ...) of the current slide is known.
     *
     * @param slideDescription the description
     * @param item the media set item it belongs to
     */
    void onSlideDescribed(DisplayedSlideDescription slideDescription, MediaSetItem item);

    /**
     * The display starts showing the slide.
     */
    void onStart();

    /**
     * The display stops showing the slide.
     */
    void onStop();
}
