package com.quatetix.mscope.commonviewer.common.basic;

/**
 * How an image display reacts to the user's input.
 */
public enum InteractionMode {
    /** The display's own mouse and key handling. */
    DEFAULT
}
