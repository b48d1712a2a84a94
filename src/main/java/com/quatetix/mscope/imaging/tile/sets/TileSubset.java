package com.quatetix.mscope.imaging.tile.sets;

// SHELL
public interface TileSubset {
}
