package com.quatetix.mscope.common.media;

/**
 * The offset of a physical layer's tiles, in pixels of its full-resolution level.
 */
public class MediaOffset {

    private final int x;
    private final int y;

    public MediaOffset(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isZero() {
        return x == 0 && y == 0;
    }
}
