package com.quatetix.mscope.common.media;

/**
 * A whole-number width and height, such as a count of tile columns and rows or a viewer window size.
 */
public class MediaType2 {

    private final int width;
    private final int height;

    public MediaType2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
