package com.quatetix.mscope.ems.imaging.virtual.type.motic;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.ems.imaging.virtual.TileSource;

/**
 * Where the pyramid of a Motic slide is read from: the Motic file itself or its mScope jar.
 */
interface MoticSource {

    int getWidth();

    int getHeight();

    /** The objective magnification of the scan. */
    int getObjective();

    /** Microns per pixel of the full-resolution layer. */
    double getScale();

    int levelCount();

    TileSource getLevel(int index) throws LevelIndexException;

    /** Frees the tile data held. */
    void clearTiles();
}
