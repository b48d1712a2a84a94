package com.quatetix.mscope.commonviewer.common.basic;

/**
 * Where an image and its overlays are rendered to; renderers tell which targets they draw on.
 */
public enum RenderingTarget {
    /** The interactive image display. */
    SCREEN,
    /** A snapshot export of the current view. */
    EXPORT,
    /** An export of all views at once. */
    EXPORT_ALL,
    /** A printed page. */
    PRINT
}
