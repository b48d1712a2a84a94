package com.quatetix.mscope.commonviewer.common.model.event;

/**
 * What happened to the elements of a model that holds many elements.
 */
public enum NewMultitudeModelChangeEventType {
    ELEMENT_ADDED,
    ELEMENT_REMOVED
}
