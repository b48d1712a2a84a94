package com.quatetix.mscope.viewer.component;

import viewer.display.AnnotationLayer;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

/**
 * The part of a component that serves one named context of an image display (the main image, the thumbnail map
 * ...). It follows the display's events and is deactivated with the display.
 */
public interface ComponentAction extends ActionResult, ComponentEventListener {

    /** The part of a component that does not serve the context: it ignores every event. */
    ComponentAction EMPTY = new ComponentAction() {
        @Override
        public void onMediaSetChanged(MediaSetItem item) {
            // serves nothing
        }

        @Override
        public void onSlideChanged(AnnotationLayer annotationLayer) {
            // serves nothing
        }

        @Override
        public void onSlideDescribed(DisplayedSlideDescription slideDescription, MediaSetItem item) {
            // serves nothing
        }

        @Override
        public void onStart() {
            // serves nothing
        }

        @Override
        public void onStop() {
            // serves nothing
        }

        @Override
        public void deactivate() {
            // registered nothing
        }
    };
}
