package com.quatetix.mscope.common.media;

/**
 * The size, in pixels, of the reference grid image of a physical image.
 */
public class GridSize {

    private final int width;
    private final int height;

    public GridSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
