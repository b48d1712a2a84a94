package com.quatetix.mscope.ems.imaging.virtual.type.mikroscan;

import java.util.ArrayList;

/**
 * The images stored for one MikroScan grid cell, one per focus plane.
 */
class TileList extends ArrayList<TileEntry> {

    private static final long serialVersionUID = 1L;
}
