package com.quatetix.mscope.viewer.component.navigation.planar.sidebuttons;

/**
 * The side of the display that a side button sits on; the view pans towards it.
 */
public enum Position
{
    NORTH,
    SOUTH,
    WEST,
    EAST
}
