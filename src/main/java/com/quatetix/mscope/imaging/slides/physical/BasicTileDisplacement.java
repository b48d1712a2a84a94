package com.quatetix.mscope.imaging.slides.physical;

import java.util.EnumMap;
import java.util.Map;

/**
 * Tile displacements that are set one direction at a time (0 where none is set).
 */
public class BasicTileDisplacement implements MaximumTileDisplacement {

    private final Map<Direction, Integer> displacements = new EnumMap<Direction, Integer>(Direction.class);

    public void setDisplacement(Direction direction, int distance) {
        displacements.put(direction, distance);
    }

    @Override
    public int getDisplacement(Direction direction) {
        Integer distance = displacements.get(direction);
        return distance != null ? distance : 0;
    }

    @Override
    public String toString() {
        return "TileDisplacement " + displacements;
    }
}
