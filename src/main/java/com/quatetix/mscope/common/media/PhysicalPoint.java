package com.quatetix.mscope.common.media;

/**
 * A point on the physical slide, in micrometres.
 */
public class PhysicalPoint {

    private final double x;
    private final double y;

    public PhysicalPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ") um";
    }
}
