package com.quatetix.mscope.imaging.slides.physical;

/**
 * Fixed tile displacements, as given by the media metadata.
 */
public class MaximumTileDisplacementImpl implements MaximumTileDisplacement {

    private final int north;
    private final int east;
    private final int south;
    private final int west;

    public MaximumTileDisplacementImpl(int north, int east, int south, int west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    @Override
    public int getDisplacement(Direction direction) {
        switch (direction) {
            case NORTH:
                return north;
            case EAST:
                return east;
            case SOUTH:
                return south;
            default:
                return west;
        }
    }

    @Override
    public String toString() {
        return "N" + north + " E" + east + " S" + south + " W" + west;
    }
}
