package com.quatetix.mscope.ems.imaging.virtual.type.mscopejar;

import java.io.IOException;

/**
 * One tile of an mScope jar layer: its entry name, column, row and encoded data.
 */
public interface JarTile {

    /** The name of the jar entry that holds the tile. */
    String getName();

    int getX();

    int getY();

    byte[] getData() throws IOException;

    /** Frees the data held in memory or in a temporary file. */
    void releaseData();
}
