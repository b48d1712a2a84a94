package com.quatetix.mscope.ems.imaging.virtual.type.mikroscan;

/**
 * One stored image of a MikroScan grid cell: its position on the slide (microns from the scan origin), its focus
 * (z) position and the image file.
 */
class TileEntry {

    private final int id;
    private final double x;
    private final double y;
    private final double z;
    private final String path;

    TileEntry(int id, double x, double y, double z, String path) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.z = z;
        this.path = path;
    }

    double getX() {
        return x;
    }

    double getY() {
        return y;
    }

    double getZ() {
        return z;
    }

    String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "tile " + id + " at (" + x + ", " + y + ", z " + z + "): " + path;
    }
}
