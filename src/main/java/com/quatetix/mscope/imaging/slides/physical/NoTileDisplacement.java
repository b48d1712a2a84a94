package com.quatetix.mscope.imaging.slides.physical;

/**
 * The displacement of layers whose tiles stand exactly on their grid.
 */
public class NoTileDisplacement implements MaximumTileDisplacement {

    @Override
    public int getDisplacement(Direction direction) {
        return 0;
    }
}
