package com.quatetix.mscope.imaging.slides.physical;

/**
 * How far (in pixels) the tiles of a layer may stand off their grid position in each direction; the tile range of a
 * view is widened by these distances so that displaced tiles are not missed.
 */
public interface MaximumTileDisplacement {

    /** A direction on the slide. */
    enum Direction {
        NORTH, EAST, SOUTH, WEST
    }

    /** The largest displacement towards a direction, in pixels. */
    int getDisplacement(Direction direction);

    /** Whether the tiles may stand off their grid position in any direction. */
    default boolean hasDisplacement() {
        for (Direction direction : Direction.values()) {
            if (getDisplacement(direction) != 0) {
                return true;
            }
        }
        return false;
    }
}
