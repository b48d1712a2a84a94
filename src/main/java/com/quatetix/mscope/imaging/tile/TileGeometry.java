package com.quatetix.mscope.imaging.tile;

// SHELL
public class TileGeometry {
}
