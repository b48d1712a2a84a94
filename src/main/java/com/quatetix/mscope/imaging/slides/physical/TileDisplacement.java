package com.quatetix.mscope.imaging.slides.physical;

/**
 * The tile displacements of a layer being built, set one direction at a time.
 */
public class TileDisplacement extends BasicTileDisplacement {
}
