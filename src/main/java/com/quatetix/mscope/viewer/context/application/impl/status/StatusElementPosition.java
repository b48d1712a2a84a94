package com.quatetix.mscope.viewer.context.application.impl.status;

/**
 * Where an element sits in the status bar.
 */
public enum StatusElementPosition {
    /** The middle, taking the room the others leave (the messages). */
    CENTER,
    /** The right end, one element beside the other. */
    EAST
}
