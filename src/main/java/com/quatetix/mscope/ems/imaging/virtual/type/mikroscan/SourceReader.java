package com.quatetix.mscope.ems.imaging.virtual.type.mikroscan;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Reads the list of images of a MikroScan scan from its scan file, in one of the forms the scanner writes.
 */
interface SourceReader {

    /** Whether the scan file is in the form this reader reads. */
    boolean canRead(File source);

    /** The images listed; image paths are resolved against the folder of the scan file. */
    List<TileInfo> read(File source) throws IOException;
}
