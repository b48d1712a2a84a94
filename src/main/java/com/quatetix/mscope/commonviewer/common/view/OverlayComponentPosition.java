package com.quatetix.mscope.commonviewer.common.view;

/**
 * Where a component overlays an image display: at the middle of an edge or in a corner.
 */
public enum OverlayComponentPosition {
    N,
    NE,
    E,
    SE,
    S,
    SW,
    W
}
