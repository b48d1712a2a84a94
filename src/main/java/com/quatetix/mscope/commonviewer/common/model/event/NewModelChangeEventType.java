package com.quatetix.mscope.commonviewer.common.model.event;

/**
 * What happened to a model, as told to its listeners.
 */
public enum NewModelChangeEventType {
    /** A value of the model changed. */
    CHANGED,
    /** The model finished loading its content. */
    COMPLETE,
    /** The model started (re)loading; its content is partial until {@link #COMPLETE}. */
    INCOMPLETE,
    /** The model was cleared. */
    RESET
}
