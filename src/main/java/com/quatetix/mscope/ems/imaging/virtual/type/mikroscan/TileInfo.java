package com.quatetix.mscope.ems.imaging.virtual.type.mikroscan;

/**
 * One image of a MikroScan scan as its scan file lists it: grid cell, position and size on the slide (microns),
 * pixel size, resolution, focus position and image file.
 */
class TileInfo {

    private final long id;
    private final int column;
    private final int row;
    private final double x;
    private final double y;
    private final double width;
    private final double height;
    private final int tileWidth;
    private final int tileHeight;
    private final double micronsPerPixelX;
    private final double micronsPerPixelY;
    private final double focus;
    private final String path;

    /**
     * @param tileWidth image width in pixels, -1 if unknown
     * @param tileHeight image height in pixels, -1 if unknown
     * @param width width on the slide in microns; if &lt;= 0 it is computed from the pixel width
     * @param height height on the slide in microns; if &lt;= 0 it is computed from the pixel height
     */
    TileInfo(long id, int column, int row, double x, double y, double width, double height, int tileWidth,
             int tileHeight, double micronsPerPixelX, double micronsPerPixelY, double focus, String path) {
        this.id = id;
        this.column = column;
        this.row = row;
        this.x = x;
        this.y = y;
        this.width = width > 0 ? width : Math.max(tileWidth, 0) * micronsPerPixelX;
        this.height = height > 0 ? height : Math.max(tileHeight, 0) * micronsPerPixelY;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.micronsPerPixelX = micronsPerPixelX;
        this.micronsPerPixelY = micronsPerPixelY;
        this.focus = focus;
        this.path = path;
    }

    long getId() {
        return id;
    }

    int getColumn() {
        return column;
    }

    int getRow() {
        return row;
    }

    double getX() {
        return x;
    }

    double getY() {
        return y;
    }

    double getWidth() {
        return width;
    }

    double getHeight() {
        return height;
    }

    int getTileWidth() {
        return tileWidth;
    }

    int getTileHeight() {
        return tileHeight;
    }

    double getMicronsPerPixelX() {
        return micronsPerPixelX;
    }

    double getMicronsPerPixelY() {
        return micronsPerPixelY;
    }

    double getFocus() {
        return focus;
    }

    String getPath() {
        return path;
    }
}
