package com.quatetix.mscope.common.media;

/**
 * A size on the physical slide, in micrometres.
 */
public class PhysicalSize {

    private final double width;
    private final double height;

    public PhysicalSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height + " um";
    }
}
