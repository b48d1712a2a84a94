package com.quatetix.mscope.imaging.slides.physical;

// SHELL
public interface MaximumTileDisplacement {
    enum Direction { NORTH, EAST, SOUTH, WEST }
}
