package com.quatetix.mscope.common.media;

/**
 * The offset, in pixels, of the reference grid image of a physical image.
 */
public class GridOffset {

    private final int x;
    private final int y;

    public GridOffset(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** Whether the offset is (0,0). */
    public boolean isZero() {
        return x == 0 && y == 0;
    }
}
