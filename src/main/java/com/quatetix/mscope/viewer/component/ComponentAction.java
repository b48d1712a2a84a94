package com.quatetix.mscope.viewer.component;

import com.quatetix.mscope.common.ActionResult;

/**
 * The part of a component that serves one named context of an image display (the main image, the thumbnail map
 * ...). It follows the display's events and is deactivated with the display.
 */
public interface ComponentAction extends ActionResult, ComponentEventListener {

    /** The part of a component that does not serve the context: it holds nothing and ignores every event. */
    ComponentAction EMPTY = new BasicComponentAction() {
    };
}
